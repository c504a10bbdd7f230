/* Stand-in for the hz.dodo framework's controls.DDialog (not served by any registry): a two-button
 * AlertDialog over the activity; the callback is told once, after the dialog has closed, which
 * way it closed (0 left button, 1 right button, 2 Back). */
package hz.dodo.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;

public class DDialog {
	private final Activity at;
	private final int fw;
	private String title, content, left, right;

	public DDialog(Activity at, int fw, int fh) {
		this.at = at;
		this.fw = fw;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setBtn(String left, String right) {
		this.left = left;
		this.right = right;
	}

	public void show(final Callback cb, final String tag) {
		at.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean shown = false;
				try {
					// Back cancels the dialog and leaves the result at 2.
					final int[] result = { 2 };
					AlertDialog.Builder b = new AlertDialog.Builder(at);
					b.setTitle(title);
					b.setMessage(content);
					b.setCancelable(true);
					b.setNegativeButton(left, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							result[0] = 0;
						}
					});
					b.setPositiveButton(right, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							result[0] = 1;
						}
					});
					AlertDialog dlg = b.create();
					dlg.setCanceledOnTouchOutside(false);
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface d) {
							if (cb != null) {
								cb.onClick(result[0], tag);
							}
						}
					});
					dlg.show();
					shown = true;
					Window w = dlg.getWindow();
					if (w != null && fw > 0) {
						w.setLayout(fw * 9 / 10, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					}
				} catch (Exception e) {
					android.util.Log.e("DDialog", "show " + e);
					// Could not be shown (e.g. the activity is gone): report it as closed by Back.
					if (!shown && cb != null) {
						cb.onClick(2, tag);
					}
				}
			}
		});
	}

	public interface Callback {
		void onClick(int type, String tag);
	}
}
