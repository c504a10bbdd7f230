/*
 * A modal rename dialog drawn as a dim full-screen overlay. The constructor sizes a card from
 * vrl's scaled units and embeds a DEdit field, and show attaches the view to the activity's
 * content root and raises the keyboard. onDraw paints the card, header, input border, title and
 * two bottom buttons, while onTouchEvent records which half of the button row is pressed in
 * touchDown. On release the left half cancels and the right half runs confirm, which validates the
 * name and hands it to Callback.confirm with the tag given to show. Every exit path calls destory,
 * which clears the text and detaches the view.
 */
package com.lantatix.musicB.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Selection;
import android.text.Spannable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.lantatix.musicB.R;
import com.lantatix.musicB.data.DataMng;
import com.lantatix.musicB.data.Utils;

import hz.dodo.DEdit;
import hz.dodo.Logger;
import hz.dodo.PaintUtil;
import hz.dodo.media.DSound;

import java.lang.reflect.Field;

public class VSEdit extends LinearLayout implements DEdit.Callback{
    
	/**
	 * Opaque value stored by show and passed back unchanged to Callback.confirm.
	 */
	private String tag;

	int unitH;
	int unitHH;
	
	Bitmap bitmap;
	float ratio;
	int editWidth, editHeight;
    DEdit dedit;
    Activity activity;
    int viewWidth, viewHeight;
    VRL vrl;
	DataMng dm;
	RectF rectf;
	int rowH;
	GradientDrawable btmDrawable;
	ShapeDrawable leftDrawable;
	ShapeDrawable rightDrawable;
	ViewGroup vroot;
	Bitmap bitmapRight;
	Bitmap bitmapLeft;
	/**
	 * 1 means the left (cancel) half is pressed, 2 the right (confirm) half, and -1 or the initial
	 * 0 means none; onDraw reads it to pick highlight and label colours.
	 */
	int touchDown;
	/**
	 * Summed absolute finger travel since ACTION_DOWN, reset on each press.
	 */
	int movedx,movedy;
	int touchDownX,touchDownY;
	int touchLastX,touchLastY;
	int touchMoveX,touchMoveY;
	int touchUpX,touchUpY;
	
	RectF rectfInput;
	private Callback callback;
    
    private VSEdit(Context ctx) {
    	
        super(ctx);
	}
    
    public VSEdit(Activity at,VRL vrl,DataMng dm ,int viewWidth,int viewHeight) {
        
        super(at);
        this.setDrawingCacheEnabled(true);
		this.setWillNotDraw(false);
        setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
        
        // Content root of the activity; show adds this view to it and destory removes it.
        vroot = at.findViewById(android.R.id.content);
        try {
			activity = at;
			this.viewWidth = viewWidth;
			this.viewHeight = viewHeight;
			this.dm = dm;
			this.vrl=vrl;
			
			rowH = vrl.getH(150);
			// The card spans 83..997 horizontally and 300..900 vertically in vrl's scaled units,
			// so it is 914 by 600 before scaling.
			rectf = new RectF(vrl.getW(83), vrl.getH(300), vrl.getW(997), vrl.getH(900));
			
			// The input box covers the middle fifth of the card's height, inset by vrl.marginLR on
			// each side; for a 600-high card it runs from top+240 to top+360.
			rectfInput = new RectF((int) (rectf.left + vrl.marginLR), (int) (rectf.top + rectf.height() * 2 / 5), (int)(rectf.right - vrl.marginLR), (int) (rectf.top + rectf.height() * 3 / 5));
			
			rectfT = new RectF();
			
			// These sizes only feed the initial addView, because onLayout later places the editor
			// inside the drawn input box.
			editWidth = (int) (rectf.width() * 0.7f);
			editHeight = (int) (rectf.height() * 0.2f);
			// Passing this as the DEdit.Callback sends the IME search action to onEditorAction,
			// which runs confirm.
			dedit = new DEdit(at, this, EditorInfo.IME_ACTION_SEARCH, editWidth, editHeight);
			dedit.setHint("请输入名称");
			dedit.setCursorVisible(true);
			dedit.setBackgroundColor(Color.WHITE);
			dedit.setTextColor(Color.BLACK);
			dedit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PaintUtil.fontS_5);
			dedit.setSingleLine(true);
			dedit.setLines(1);
			setTextCursor(dedit);
			addView(dedit, editWidth, editHeight);
			
			// Header band with only its top corners rounded (radii come in pairs: top-left,
			// top-right, bottom-right, bottom-left) that covers the top quarter of the card.
			btmDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[] { 0xff0b8dd9, 0xff47b0ed });
			btmDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			btmDrawable.setCornerRadii(new float[] { 
				vrl.radian30,vrl.radian30,vrl.radian30,vrl.radian30,
			    0,0,0,0 });
			btmDrawable.setBounds((int)rectf.left, (int)rectf.top, (int)rectf.right, (int)rectf.top + (int)rectf.height()/4);
            
		} catch (Exception ex) {
            Logger.e("VSEdit::VSEdit()=" + ex.toString());
        }
    }
    
    /**
     * Uses reflection to set mCursorDrawableRes, a field declared two classes above DEdit's own
     * class. If the lookup or set throws, the error is logged and the default cursor remains.
     */
    private void setTextCursor(DEdit tv) {
        try {
			Field f;
			f = tv.getClass().getSuperclass().getSuperclass().getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(tv, R.drawable.text_cursor);
		} catch (Exception e) {
            Logger.e("VFeedback setTextCursor() DEdit " + e.toString());
		}
	}
    
    /**
     * The parent check keeps a repeated show from adding the view twice, which Android rejects
     * with an IllegalStateException.
     */
    public void show(String tag,Callback callback){
    	
    	this.tag=tag;
    	this.callback=callback;
    	
    	if (vroot != null && this.getParent() == null) {
    		vroot.addView(this);
    	}
    	setFocus();
    	if (dedit != null) {
    		dedit.showInput();
    		dedit.setFocus();
    	}
    }
    
    /**
     * Does not notify the callback itself; callers invoke callback.destory or callback.confirm
     * after it.
     */
    public void destory(){
    	
    	if (dedit != null) {
    		dedit.setText("");
    	}
    	dismissInput();
    	destroyDrawingCache();
    	
    	if(vroot!=null){
    		vroot.removeView(this);
    	}
    	
    }

    /**
     * Selecting all of the preset text lets the first keystroke replace it.
     */
    public void setText(String s) {
    	
    	try {
    		if (dedit != null) {
    			dedit.setText(s);
    			
    			Spannable spanText = dedit.getText();  
                Selection.selectAll(spanText);  
                
    		}
    	} catch (Exception e) {
    		Logger.e("VSEdit setText() " + e.toString());
    	}
    }
    
    RectF rectfT;
    @Override
    protected void onDraw(Canvas canvas) {
    	try {
    		canvas.setDrawFilter(PaintUtil.pfd);
    		// Semi-transparent black scrim over the whole view behind the card.
    		canvas.drawColor(0x99000000);
    		
    		vrl.paint.setColor(Color.WHITE);
			canvas.drawRoundRect(rectf, vrl.radian30, vrl.radian30, vrl.paint);
			
			btmDrawable.draw(canvas);
			// vrl.paint is shared, so its style is switched to STROKE only for the border and set
			// back to FILL before the text is drawn.
			vrl.paint.setStyle(Paint.Style.STROKE);
			vrl.paint.setColor(0xff47b0ed);
			canvas.drawRoundRect(rectfInput, vrl.radian30, vrl.radian30, vrl.paint);
			vrl.paint.setStyle(Paint.Style.FILL);
			vrl.paint.setTextSize(PaintUtil.fontS_4);
			vrl.paint.setColor(Color.WHITE);
			// The title text depends on whether vrl.curView is the home view.
			if(vrl.curView==vrl.V_HOME){
				canvas.drawText("修改名称", rectf.left + rectf.width() * 0.5f - vrl.paint.measureText("修改名称") * 0.5f, rectf.top + rowH * 0.5f + PaintUtil.fontHH_4, vrl.paint);
			}else{
				canvas.drawText("重命名", rectf.left + rectf.width() * 0.5f - vrl.paint.measureText("重命名") * 0.5f, rectf.top + rowH * 0.5f + PaintUtil.fontHH_4, vrl.paint);
			}
			/** draw touch drawable */	
			if (touchDown == 1) {
				// Built lazily once, because its corner radii never change.
				if (leftDrawable == null) {
					leftDrawable = new ShapeDrawable(new RoundRectShape(new float[] {
							0,0,0,0,0,0,
							vrl.radian30,vrl.radian30}, null,
							null));
				}
				leftDrawable.setBounds((int) rectf.left , (int) (rectf.bottom - rowH), (int) (viewWidth * 0.5f), (int) rectf.bottom);
				leftDrawable.getPaint().setColor(0xff81cfed);
				leftDrawable.draw(canvas);
			}else if (touchDown == 2) {
				if (rightDrawable == null) {
					rightDrawable = new ShapeDrawable(new RoundRectShape(new float[] {
							0,0,0,0,
							vrl.radian30,vrl.radian30,
							0,0},null,null));
				}
				rightDrawable.setBounds((int) (viewWidth * 0.5f), (int) (rectf.bottom - rowH), (int) (rectf.right), (int) rectf.bottom);
				rightDrawable.getPaint().setColor(0xff81cfed);
				rightDrawable.draw(canvas);
			}
			
			
			vrl.paint.setColor(Color.LTGRAY);
			// Dividers sit under the header row and above the button row, with a vertical line
			// between the two buttons.
			canvas.drawLine(rectf.left , rectf.top + rowH, rectf.right , rectf.top + rowH, vrl.paint);
			canvas.drawLine(rectf.left , rectf.bottom - rowH, rectf.right , rectf.bottom - rowH, vrl.paint);
			canvas.drawLine(viewWidth * 0.5f, rectf.bottom - rowH, viewWidth * 0.5f, rectf.bottom, vrl.paint);
			
			if (touchDown == 1) {
				vrl.paint.setColor(Color.WHITE);
			}else {
                vrl.paint.setColor(0xffc2c6c6);
            }
			canvas.drawText("取消", rectf.left + rectf.width() * 0.25f - vrl.paint.measureText("取消") * 0.5f, rectf.bottom - rowH / 2 + PaintUtil.fontHH_3, vrl.paint);
			
			if (touchDown == 2) {
				vrl.paint.setColor(Color.WHITE);
			}else {
                vrl.paint.setColor(0xff47b0ed);
            }
			canvas.drawText("确定", rectf.left + rectf.width() * 0.75f - vrl.paint.measureText("取消") * 0.5f, rectf.bottom - rowH / 2 + PaintUtil.fontHH_3, vrl.paint);
    	} catch (Exception e) {
			Logger.e("VSEdit::onDraw()=" + e.toString());
		}
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	boolean ret = true;
    	try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchLastX = touchDownX = (int) event.getX();
				touchLastY = touchDownY = (int) event.getY();
				
				// A press counts only inside the bottom rowH band of the card. At exactly
				// viewWidth/2 neither branch runs, so touchDown keeps its previous value.
				if(touchDownX > rectf.left && touchDownX < rectf.right && touchDownY > rectf.bottom - rowH && touchDownY < rectf.bottom){
					
					if (touchDownX < viewWidth / 2) {
						touchDown = 1;
					}else if (touchDownX > viewWidth / 2) {
						touchDown = 2;
					}
				}
				movedx = movedy = 0;
				postInvalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				touchMoveX = (int) event.getX();
				touchMoveY = (int) event.getY();
				movedx += Math.abs(touchMoveX - touchLastX);
				movedy += Math.abs(touchMoveY - touchLastY);
				touchLastX = touchMoveX;
				touchLastY = touchMoveY;
				// Sliding along the button row moves the highlight between the two halves.
				if ((touchDown == 1 ||  touchDown == 2) && touchMoveX > rectf.left && touchMoveX < rectf.right && touchMoveY > rectf.bottom - rowH && touchMoveY < rectf.bottom) {
					
					if (touchMoveX < viewWidth / 2) {
						touchDown = 1;
					}else if (touchMoveX > viewWidth / 2) {
						touchDown = 2;
					}
					postInvalidate();
				}
				
				// Leaving the card sideways or moving above its 3/4-height line clears the press,
				// so a later release in the button row does nothing.
				if (touchMoveX < rectf.left || touchMoveX > rectf.right
						|| touchMoveY < rectf.top + rectf.height() * 3 /4
						|| touchMoveY > rectf.bottom) {
					touchDown = -1;
					postInvalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				touchUpX = (int) event.getX();
				touchUpY = (int) event.getY();
			
				
				// Inside the card, the release position picks the action: left of viewWidth/2
				// cancels and right of it confirms, unless the press was cleared. A release
				// outside the card dismisses it like cancel.
				if (touchUpX > rectf.left && touchUpX < rectf.right && touchUpY > rectf.top && touchUpY < rectf.bottom) {
					
					if (touchDown != -1 && touchUpX > rectf.left && touchUpX < rectf.right && touchUpY > rectf.bottom - rowH && touchUpY < rectf.bottom) {
						
						if (touchUpX < viewWidth / 2) {
							destory();
							if (callback != null) callback.destory();
						}
						else{
							confirm();
						}
						
						DSound.playTouchSound(activity);
					}
					
				} else {
					destory();
					if (callback != null) callback.destory();
				}
				
				// Reset so the next frame draws no highlight.
				touchDown = -1;
			
				postInvalidate();
				
				break;

			// Other actions, such as ACTION_CANCEL, go to LinearLayout's handling.
			default:
				postInvalidate();
				ret = super.onTouchEvent(event);
				break;
			}
		} catch (Exception e) {
            Logger.e("VSEdit::onTouchEvent()=" + e.toString());
            ret = super.onTouchEvent(event);
		}
		return ret;
    }
    
	private void setFocus() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

    public void dismissInput() {
    	
    	if (dedit != null) {
    		dedit.dismissInput();
    	}
    }
    
    /**
     * Trims the input and removes inner spaces. Empty input is treated as cancel, and an invalid
     * name only shows a toast while the dialog stays open. In V_HOME a name that clashes with the
     * reserved names shows a toast, and in V_LIST the name is accepted directly. In any other view
     * nothing happens.
     */
    public void confirm(){
    	
    	try {
    		String name = dedit.getText().toString().trim();
    		if (vrl != null && name != null && name.length() > 0) {
    			
    			name = name.replace(" ", "");
    			if(Utils.checkNameChese(name)) {
    				
    				if(vrl.curView==vrl.V_HOME){
    					
    					if(dm==null)dm=DataMng.getInstance(activity);
    					// The text after the last '/', so "/x/y/Fav" gives "Fav".
    					String loveName=dm.PATH_LOVE.substring(dm.PATH_LOVE.lastIndexOf("/")+1);
    					String sortName=dm.PATH_SORT.substring(dm.PATH_SORT.lastIndexOf("/")+1);
    					if (name.equals(loveName)||name.equals(dm.PATH_SORT.substring(12))) {
    						vrl.showToast("不能修改为“"+loveName+"”和“"+sortName+"”,请重新输入");
							
						}else{
							destory();
							if (callback != null) callback.confirm(tag,name);
				    	}
    				
    				}else if(vrl.curView==vrl.V_LIST){
    					destory();
    					if (callback != null) callback.confirm(tag,name);
    				}
    				
    			} else {
    				vrl.showToast("请输入汉字、字母或数字");
    			}
    		} else {
    			destory();
    			if (callback != null) callback.destory();
    		}
		} catch (Exception e) {
            Logger.e("VSEdit::search()=" + e.toString());
		}
    }

	@Override
	public void onEditorAction() {
		confirm();
	}

	@Override
	public void onTouchBtn(boolean touchLeft, boolean touchRight) {
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (dedit != null) {
			if(vrl.curView==vrl.V_HOME||vrl.curView==vrl.V_LIST){
    			// The editor is repositioned on every layout pass so it stays inside the drawn
    			// input box; the 55/720 inset scales with vrl.fw.
    			dedit.layout((int)(rectf.left + vrl.fw * 55 / 720),(int) (rectf.top + rectf.height() * 2 / 5),(int) (rectf.right - vrl.fw * 55 / 720),(int) (rectf.top + rectf.height() * 3 / 5));
    		}
		}
	}
	
	/**
	 * destory reports a cancel or an outside tap, and onkeyDown reports the back key before the
	 * dialog is removed. confirm delivers the tag from show and the validated name.
	 */
	public static interface Callback{
		public void destory();
        void onkeyDown();
		public void confirm(String tag,String name);
	}
	
	/**
	 * Returns true for every key code, so all key events are consumed, while only BACK takes any
	 * action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (callback != null) callback.onkeyDown();
			destory();
			break;
		}
		return true;
	}

}
