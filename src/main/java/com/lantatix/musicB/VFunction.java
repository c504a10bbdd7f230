/*
 * Draws a help page under a title bar with a back button: an introduction section, then thirteen
 * numbered feature entries. The constructor derives every size from the view's width and height.
 * It also wraps each description into lines of width typefaceW, stored in functionInfos: index 0
 * is the introduction and indices 1 to 13 are the entries. onDraw lays everything out top-down
 * with the running cursor dy, saves the final height in totalh, then draws the scroller and title
 * bar over the content. Touch handling sums finger movement to tell taps from drags, and a tap on
 * the top-left back area calls at.chgVAbout().
 */
package com.lantatix.musicB;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import hz.dodo.DSView;
import hz.dodo.ImgMng;
import hz.dodo.PaintUtil;
import hz.dodo.StrUtil;

import java.util.ArrayList;
import java.util.List;

public class VFunction extends DSView {

	/**
	 * Set to 1 while the back area is pressed, which picks the pressed back bitmap; -1 otherwise.
	 */
	int selIndex = -1;
	
	int clr_text_1 = 0xffa8a8a8;
	int clr_text_2 = 0xff666666;
	int clr_text_3 = 0xff333333;
	
	int clr_line_gray = 0xffc8c8c8;
	
	int clr_second_bg = 0xfff7f7f7;
	int clr_second_bg_1 = 0xfff0eff4;
	
	int clr_text_gray = 0xff656d78;
	int fontS_22 = 22;
	
	ImgMng im;
	Paint paint;
	int fontHH_22;
	Rect rect;
	/**
	 * dy is the running y cursor for layout; pageIndex, itemIndex and lineIndex are loop counters
	 * shared across drawFunctionPage.
	 */
	int fh, fw, tth, dy, itemIndex, pageIndex, extraIndex, margin, padding, lineIndex;
	String strTemp;
	MusicPlayerAt at;
	float tdx, tdy, tlx, tly, tux, tuy;
	float tmx, tmy;
	float sill, movedx, movedy;
	int unith, divide_10, divide_16, divide_30, widthfw36, w60, h120, sunith;
	int typefaceW; //字符跨度。
	
	String[] contents;
	/**
	 * Paired with functionInfosTitle by an offset of one: title i describes functionInfos entry i
	 * + 1.
	 */
	List<String[]> functionInfos;
	List<String> functionInfosTitle; 
	
	String[] functionStr1 = null, functionStr2 = null;
	Bitmap back;

	public VFunction(Context context) {
		super(context);
	}

	public VFunction(MusicPlayerAt at, int vw, int vh) {
		super(at, vw, vh);
		im = ImgMng.getInstance(at);
		paint = PaintUtil.paint;
		// PaintUtil is set up from the window manager only when no shared paint exists yet.
		if (paint == null) {
			WindowManager wm = (WindowManager) at.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			PaintUtil.getInstance(wm);
			paint = PaintUtil.paint;
		}
		// The int field is multiplied by a float and truncated, e.g. density 2.75 gives 22 * 2.75
		// = 60.
		fontS_22 *= PaintUtil.density;
		paint.setTextSize(fontS_22);
		Paint.FontMetrics fontm = paint.getFontMetrics();
		// Half of the text size minus the descent, added to a row's midpoint so the text sits
		// vertically centered.
		fontHH_22 = (int) ((fontS_22 - fontm.bottom) / 2);
		rect = new Rect();

		fh = vh;
		fw = vw;
		this.at = at;
		// Height of the top band, e.g. fh 1200 gives 100; it is also the height of the back
		// button's touch area.
		tth = fh / 12;
		sill = 30;
		// Sizes scale from reference heights of 1200, 1845 or 7200 and a reference width of 1080,
		// e.g. fh 1845 gives h120 = 120 and fw 1080 gives w60 = 60.
		unith =  fh * 92 / 1200;
		divide_10 = fh * 10 / 1200;
		divide_16 = fh * 16 / 1200;
		divide_30 = fh * 30 / 1200;
		
		widthfw36 = fw / 36;
		w60 = fw * 60 / 1080;
		h120 = fh * 120 / 1845;
		sunith = fh * 258 / 7200;

		// Wrap width leaves 1.9 * w60 of margin, e.g. fw 1080 gives 1080 - 114 = 966.
		typefaceW = (int)(fw - w60 * 1.9f);
		functionInfos = new ArrayList<String[]>();
		functionInfosTitle = new ArrayList<String>(); 
		
		// Lines are measured at fontS_4, the same size used to draw them, so the wrapped lines fit
		// when drawn.
		paint.setTextSize(PaintUtil.fontS_4);
		functionStr1 = StrUtil.getDesArray("以自动扫描本地音乐为基础，突出简单实用，支持悬浮歌词、快捷切换列表、多种切换歌曲方式等的轻量级音乐播放器。", typefaceW, paint);
		functionInfos.add(functionStr1);
		
		functionInfos.add(StrUtil.getDesArray("自动搜索本地大于等于90秒的音频文件以现有的目录创建音乐列表，引导页会提示您搜索到几个音乐文件夹。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("除收藏的我喜欢和已整理目录不能重命名，其他目录都可以根据个人喜好重命名。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("不用解屏就可以随时随地摇一摇手机切换歌曲。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("选定退出时间，到选定的时间时，软件会自动退出客户端。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("联网后歌词自动获取，歌词可上下拖动可显示在各个界面，也可快捷关闭。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("顺序播放、单曲循环、随机播放。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("将本地散落的音乐文件整理到同一目录下便于备份。(SD下dodo/music文件夹)", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("长按歌曲，将选中的音乐复制或移动到其他目录下。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("在听歌的过程中，点击播放器内的心形图标，可将音乐复制到我喜欢目录下，图案变色说明收藏成功。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("可添加桌面小部件，方便用户听歌。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("兼容线控、蓝牙耳机，耳机拔出歌曲自动暂停。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("使用耳机听歌时，点击线控播放钮暂停，2秒内再次点击，则自动播报当前时间，"+
				" 超出2秒后点击，则继续播放歌曲。", typefaceW,paint));
		functionInfos.add(StrUtil.getDesArray("主界面下拉屏幕可全盘扫描、排重，刷新过程中点击任何按钮都无效，如需中"+
								" 途停止按手机返回键。", typefaceW,paint));
		
		functionInfosTitle.add("1.引导页");
		functionInfosTitle.add("2.自定义文件夹名称");
		functionInfosTitle.add("3.甩动切歌");
		functionInfosTitle.add("4.定时退出");
		functionInfosTitle.add("5.悬浮歌词");
		functionInfosTitle.add("6.循环模式");		 
		functionInfosTitle.add("7.整理本地音乐");
		functionInfosTitle.add("8.移动、复制");
		functionInfosTitle.add("9.收藏");
		functionInfosTitle.add("10.桌面插件");
		functionInfosTitle.add("11.播放暂停");
		functionInfosTitle.add("12.语音报时");
		functionInfosTitle.add("13.下拉刷新");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(PaintUtil.pfd);
		canvas.drawColor(DR.clr_area_bg_white_2);
		dy = 0;
		
		// Content is drawn first so the scroller and the title bar are painted over anything
		// scrolled beneath them.
		drawFunctionPage(canvas);
		
		paint.setColor(DR.clr_scroll);
		draw_scroller(canvas, paint);

		drawTitleBar(canvas);
	}
	
	private void drawFunctionPage(Canvas canvas){
		try {
			dy = 0;
			// Layout begins below the top band of height tth.
			dy += tth;
			// 第一层循环，绘制简介和功能介绍的title
			for (pageIndex = 0; pageIndex < 2; pageIndex++) {
				
				paint.setColor(clr_second_bg_1);
				// Each section opens with a shaded header band h120 tall, with its label centered
				// inside it.
				rect.set(0, dy,  fw, dy + h120);
				canvas.drawRect(rect, paint);
				
				paint.setTextSize(PaintUtil.fontS_3);
				paint.setColor(clr_text_3);
				if(pageIndex == 0){
					canvas.drawText("一、简介", w60, dy + h120/2 + PaintUtil.fontHH_3, paint);
				}else if(pageIndex == 1){
					canvas.drawText("二、功能介绍", w60, dy + h120/2 + PaintUtil.fontHH_3, paint);
				}
				
				paint.setColor(clr_line_gray);
				canvas.drawLine(0, dy + h120, fw, dy + h120, paint);

				dy += h120 + divide_30;

				paint.setColor(clr_text_2);
				paint.setTextSize(PaintUtil.fontS_4);
				//第二层循环，绘制简介信息
				for (itemIndex = 0; pageIndex == 0 && itemIndex < functionInfos.get(pageIndex).length; itemIndex++) {

					//绘制简介部分
					canvas.drawText(functionInfos.get(pageIndex)[itemIndex], w60,dy + PaintUtil.fontHH_3 * 2, paint);
					// The line gap is skipped after the last intro line, so only the closing gap
					// below follows it.
					if (itemIndex != functionInfos.get(pageIndex).length - 1)
						dy += PaintUtil.fontHH_3 * 2 + divide_10 + PaintUtil.fontHH_4;
				}
				
					//第三层循环，绘制功能介绍部分
					for (itemIndex = 0; pageIndex == 1 && itemIndex < functionInfos.size() - 1; itemIndex++) {
			
						//标题
						paint.setColor(clr_text_3);
						
						// Every entry after the first gets an extra gap of fh * 20 / 1845 above
						// its title.
						if(itemIndex > 0)
							dy += fh * 20 / 1845;
						canvas.drawText(functionInfosTitle.get(itemIndex), w60,dy + PaintUtil.fontHH_4*2, paint);
						dy += fh * 70 / 1845;
						paint.setColor(clr_text_2);
						//每一小节的具体内容
						
						for(lineIndex = 0; lineIndex < functionInfos.get(itemIndex + 1).length; lineIndex++){
							// Body lines come from functionInfos[itemIndex + 1], because index 0
							// holds the introduction.
							canvas.drawText(functionInfos.get(itemIndex + 1)[lineIndex], w60, dy + PaintUtil.fontHH_3*2, paint);
							dy += PaintUtil.fontHH_3 * 2 + divide_10 + PaintUtil.fontHH_4;
							// On the very last line of the last entry, the gap just added is taken
							// back except for fontHH_4, so the section ends with the same closing
							// gap as the introduction.
							if(itemIndex == functionInfos.size() - 2 && lineIndex == functionInfos.get(itemIndex + 1).length - 1)
								dy -=(PaintUtil.fontHH_3*2 + divide_10);
						}
						
					}
	

				dy += PaintUtil.fontHH_3 * 2 + divide_30;
				paint.setColor(clr_line_gray);
				canvas.drawLine(0, dy -1 , fw, dy -1 , paint);
			
			}
			// The content height is saved so it can be used outside this method.
			totalh = dy;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawTitleBar(Canvas canvas) {
		try {
			paint.setColor(DR.clr_area_bg_white_3);
			// Bar height fh * 150 / 1845 is drawn from topy and closed by a gray line.
			canvas.drawRect(0, topy, fw, topy + fh * 150 / 1845, paint);
			paint.setColor(clr_line_gray);
			canvas.drawLine(0, topy + fh * 150 / 1845, fw,
					topy + fh * 150 / 1845, paint);

			paint.setColor(DR.clr_text_5);
			paint.setTextSize(fontS_22);
			canvas.drawText("功能介绍", fw / 2 - paint.measureText("功能介绍") / 2,
					topy + tth / 2 + fontHH_22, paint);
			
			// The back image changes while its touch area is pressed.
			if (selIndex == 1)
				back = im.getBmId(R.drawable.b_return_s);
			else
				back = im.getBmId(R.drawable.b_return_n);

			// Centers the back bitmap vertically in the bar, at the left margin w60.
			canvas.drawBitmap(back, w60, topy + (fh * 150 / 1845 - back.getHeight())
					* 0.5f, paint);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// DSView gets the event first, before the tap and drag tracking below.
			super.touch_event(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tdx = event.getX();
				tdy = event.getY();
				tlx = tdx;
				tly = tdy;
				movedx = 0;
				movedy = 0;
				// The back area is the top band of height tth within the left fifth of the width.
				if (tdy < tth && tdx < fw / 5)
					selIndex = 1;
				break;
			case MotionEvent.ACTION_MOVE:
				tmx = event.getX();
				tmy = event.getY();
				// Absolute steps are summed, so moving back and forth still counts as a drag even
				// when the finger ends near its start.
				movedx += Math.abs(tmx - tlx);
				movedy += Math.abs(tmy - tly);
				tlx = tmx;
				tly = tmy;
				// A press that began in the top band loses its highlight once the finger leaves
				// that band.
				if (tdy < tth && tmy > tth)
					selIndex = -1;
				break;
			case MotionEvent.ACTION_UP:
				selIndex = -1;
				tux = event.getX();
				tuy = event.getY();
				// A tap turns into a drag after more than sill (30) px of total sideways or
				// vertical motion.
				if (movedx > sill || movedy > sill) {
					postInvalidate();
					return true;
				}
				// A back tap needs the release to be in the same top-left area; the drag check
				// above has already ruled out drags.
				if(tuy < tth && tux < fw / 5)
				at.chgVAbout();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		postInvalidate();
		return true;
	}
}
