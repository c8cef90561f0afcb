/*
 * Builds a colour QR code from the text and style settings on the main screen, fetches the image
 * over the network on a worker thread, and shows it in a dialog with share, save and cancel
 * buttons. Edit boxes, seek bars and colour swatches are kept in step by afterTextChanged and
 * onProgressChanged, each writing into the other. A shared palette dialog, built by createDialog,
 * feeds any of the five colour boxes through its own seek bars and hex box. Pressing generate
 * validates the fields, builds a query URL, shows a loading dialog and starts QrFetchThread. That
 * thread stores its TdCode in the shared tdCode field and posts the bitmap to qrHandler, whose
 * dialog buttons later reuse that same tdCode to save or share the file.
 */
package com.brirador.tdcode;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The activity is the single click, seek bar and text listener for the main controls and for every
 * palette dialog, so each callback dispatches on the view id rather than on separate listener
 * objects.
 */
public class MainActivity extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher {
	/**
	 * Foreground hex colour as read when generate is pressed; together with the snapshot fields
	 * declared further down, it is pasted into the request query unchanged.
	 */
	String prosColorText;
	// 二维码内容输入框
	EditText tdTextEdit;
	Button tdClearButton;
	// 下面依次是 背景 前景 渐变 大小 静区 定位框 定位点的输入框
	EditText backRgbEdit, prosRgbEdit, gradRgbEdit, tdSizeEdit, margSizeEdit,
			bordRgbEdit, pointRgbEdit;
	// 下面依次是 颜色选择(以下颜色选择) 大小控制 静区控制 按钮
	Button backChooseButton, prosChooseButton, gradChooseButton,
			tdMinusButton, tdAddButton, margMinusButton, margAddButton,
			bordChooseButton, pointChooseButton, allInitButton, tdMadeButton;
	// 下面依次是 背景 前景 渐变 定位框 定位点的颜色块
	ImageView backImage, prosImage, gradImage, bordImage, pointImage;
	// 下面依次是 大小 静区的slider
	SeekBar tdSeekBar, margSeekBar;
	// 调色板对话框中 红 绿 蓝 的滑动条
	SeekBar redSeekBar, greenSeekBar, blueSeekBar;
	// 调色板颜色展示
	ImageView rgbImage;
	// 十六进制RGB输入框 和 红 绿 蓝 输入框
	EditText rgbText, redEditText, greenEditText, blueEditText;
	// 预览 增加 减少按钮
	Button previewButton, redAddButton, redMinusButton, greenAddButton,
			greenMinusButton, blueAddButton, blueMinusButton;
	/**
	 * Set when generate is pressed and dismissed by the result handler once the fetch thread posts
	 * its message; pressing generate again before that replaces the reference.
	 */
	AlertDialog loadingDialog;
	/**
	 * Written by QrFetchThread on its worker thread and read on the main thread by the result
	 * dialog's buttons; because each fetch replaces it, save and share act on the most recent
	 * download.
	 */
	TdCode tdCode;
	String qrText, backColorText, margSizeText, tdSizeText, gradColorText,
			bordColorText, pointColorText;

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, the
	 * main thread, so results posted by the fetch thread are handled where dialogs may be shown.
	 */
	private Handler qrHandler = new QrResultHandler();

	// ============================================= Options Menu
	// ===================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selected item is never inspected, so every menu entry opens the same about dialog;
		// returning true marks the selection as handled.
		AlertDialog.Builder aboutBuilder = new AlertDialog.Builder(this);
		aboutBuilder.setTitle("关于");
		aboutBuilder.setMessage("Xiaoming\r\n\r\n\t\t一个小巧多彩的二维码生成器，仅网络（在线获取二维码）及存储权限（分享与本地存储二维码）\r\n\r\n*ps:感觉这个颜色(00968c)比较好看\r\n"
				+ "\t\t\t不喜欢不要打我_(:з」∠)_\r\n\r\n版本号:1.1");
		aboutBuilder.setPositiveButton("好的", new AboutOkListener());
		aboutBuilder.show();
		return true;
	}

	// =====================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, otherwise the lookups return
		// null and registering the listeners fails.
		setContentView(R.layout.main);
		// 获得控件对象
		tdTextEdit = (EditText) findViewById(R.id.tdText);
		backRgbEdit = (EditText) findViewById(R.id.backRgb);
		prosRgbEdit = (EditText) findViewById(R.id.prosRgb);
		gradRgbEdit = (EditText) findViewById(R.id.gradRgb);
		tdSizeEdit = (EditText) findViewById(R.id.tdSize);
		margSizeEdit = (EditText) findViewById(R.id.margSize);
		bordRgbEdit = (EditText) findViewById(R.id.bordRgb);
		pointRgbEdit = (EditText) findViewById(R.id.pointRgb);
		tdClearButton = (Button) findViewById(R.id.tdClear);
		backChooseButton = (Button) findViewById(R.id.backChoose);
		prosChooseButton = (Button) findViewById(R.id.prosChoose);
		gradChooseButton = (Button) findViewById(R.id.gradChoose);
		tdMinusButton = (Button) findViewById(R.id.tdMinus);
		tdAddButton = (Button) findViewById(R.id.tdAdd);
		margMinusButton = (Button) findViewById(R.id.margMinus);
		margAddButton = (Button) findViewById(R.id.margAdd);
		bordChooseButton = (Button) findViewById(R.id.bordChoose);
		pointChooseButton = (Button) findViewById(R.id.pointChoose);
		allInitButton = (Button) findViewById(R.id.allInit);
		tdMadeButton = (Button) findViewById(R.id.tdMade);
		backImage = (ImageView) findViewById(R.id.backImage);
		prosImage = (ImageView) findViewById(R.id.prosImage);
		gradImage = (ImageView) findViewById(R.id.gradImage);
		bordImage = (ImageView) findViewById(R.id.bordImage);
		pointImage = (ImageView) findViewById(R.id.pointImage);
		tdSeekBar = (SeekBar) findViewById(R.id.tdSeekBar);
		margSeekBar = (SeekBar) findViewById(R.id.margSeekBar);
		// 给输入框添加监听器
		backRgbEdit.addTextChangedListener(this);
		prosRgbEdit.addTextChangedListener(this);
		gradRgbEdit.addTextChangedListener(this);
		// Size and margin share the watcher with the colour boxes, so any edit reruns the whole
		// sync in afterTextChanged.
		tdSizeEdit.addTextChangedListener(this);
		margSizeEdit.addTextChangedListener(this);
		bordRgbEdit.addTextChangedListener(this);
		pointRgbEdit.addTextChangedListener(this);
		// 给按钮添加监听器
		tdClearButton.setOnClickListener(this);
		backChooseButton.setOnClickListener(this);
		prosChooseButton.setOnClickListener(this);
		gradChooseButton.setOnClickListener(this);
		tdMinusButton.setOnClickListener(this);
		tdAddButton.setOnClickListener(this);
		margMinusButton.setOnClickListener(this);
		margAddButton.setOnClickListener(this);
		bordChooseButton.setOnClickListener(this);
		pointChooseButton.setOnClickListener(this);
		allInitButton.setOnClickListener(this);
		tdMadeButton.setOnClickListener(this);
		// 给滑动条添加监听器
		tdSeekBar.setOnSeekBarChangeListener(this);
		margSeekBar.setOnSeekBarChangeListener(this);
	}

	// =======================================================================
	// ============================ onClick方法
	// ===============================
	public void onClick(View v) {
		// The red, green, blue and preview cases use fields that exist only after createDialog has
		// run; that holds because those buttons get this listener only inside createDialog.
		switch (v.getId()) {
		case R.id.rMinus:
			// SeekBar clamps progress to its range, so minus at 0 or plus at the maximum changes
			// nothing; any real change flows through onProgressChanged into the matching decimal
			// box.
			redSeekBar.setProgress(redSeekBar.getProgress() - 1);
			break;
		case R.id.rAdd:
			redSeekBar.setProgress(redSeekBar.getProgress() + 1);
			break;
		case R.id.gMinus:
			greenSeekBar.setProgress(greenSeekBar.getProgress() - 1);
			break;
		case R.id.gAdd:
			greenSeekBar.setProgress(greenSeekBar.getProgress() + 1);
			break;
		case R.id.bMinus:
			blueSeekBar.setProgress(blueSeekBar.getProgress() - 1);
			break;
		case R.id.bAdd:
			blueSeekBar.setProgress(blueSeekBar.getProgress() + 1);
			break;
		case R.id.preView:
			// 获取输入框的字符串
			String rgbValue = rgbText.getText().toString();
			// Six hex digits are required. Each pair is parsed as hex, so "ff8000" gives 255, 128
			// and 0. Writing the three decimal boxes fires RgbTextWatcher, which moves the seek
			// bars and rewrites rgbText.
			if (!rgbValue.matches("[0-9a-fA-F]{6}")) {
				Toast.makeText(getApplicationContext(), "请输入正确的RGB值", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// 十六进制转化为十进制
				redEditText.setText(Integer.toString(
						Integer.parseInt(rgbValue.substring(0, 2), 16), 10));
				greenEditText.setText(Integer.toString(
						Integer.parseInt(rgbValue.substring(2, 4), 16), 10));
				blueEditText.setText(Integer.toString(
						Integer.parseInt(rgbValue.substring(4, 6), 16), 10));
				break;
			}
		case R.id.tdClear:
			tdTextEdit.setText("");
			break;
		case R.id.backChoose:
			// Each colour button builds a fresh palette through createDialog; the cases differ
			// only in which positive listener copies the palette's hex text into which main-screen
			// box.
			AlertDialog.Builder backBuilder = new AlertDialog.Builder(
					MainActivity.this);
			createDialog(backBuilder);
			backBuilder.setPositiveButton("选择此颜色", new BackColorListener());
			backBuilder.create().show();
			break;
		case R.id.prosChoose:
			AlertDialog.Builder prosBuilder = new AlertDialog.Builder(
					MainActivity.this);
			createDialog(prosBuilder);
			prosBuilder.setPositiveButton("选择此颜色", new ProsColorListener());
			prosBuilder.create().show();
			break;
		case R.id.gradChoose:
			AlertDialog.Builder gradBuilder = new AlertDialog.Builder(
					MainActivity.this);
			createDialog(gradBuilder);
			gradBuilder.setPositiveButton("选择此颜色", new GradColorListener());
			gradBuilder.create().show();
			break;
		case R.id.tdMinus:
			// Size steps by one pixel through its seek bar, whose progress is offset by 100 in
			// onProgressChanged; the edit box follows from there.
			tdSeekBar.setProgress(tdSeekBar.getProgress() - 1);
			break;
		case R.id.tdAdd:
			tdSeekBar.setProgress(tdSeekBar.getProgress() + 1);
			break;
		case R.id.margMinus:
			margSeekBar.setProgress(margSeekBar.getProgress() - 1);
			break;
		case R.id.margAdd:
			margSeekBar.setProgress(margSeekBar.getProgress() + 1);
			break;
		case R.id.bordChoose:
			AlertDialog.Builder bordBuilder = new AlertDialog.Builder(
					MainActivity.this);
			createDialog(bordBuilder);
			bordBuilder.setPositiveButton("选择此颜色", new BordColorListener());
			bordBuilder.create().show();
			break;
		case R.id.pointChoose:
			AlertDialog.Builder pointBuilder = new AlertDialog.Builder(
					MainActivity.this);
			createDialog(pointBuilder);
			pointBuilder
					.setPositiveButton("选择此颜色", new PointColorListener());
			pointBuilder.create().show();
			break;
		case R.id.tdMade:
			// 每个换行（CRLF、CR 或 LF）记为一个 LF，再对整段内容做 URL 编码
			qrText = Uri.encode(tdTextEdit.getText().toString().replaceAll("\r\n?", "\n"));
			// 获取
			backColorText = backRgbEdit.getText().toString();
			prosColorText = prosRgbEdit.getText().toString();
			gradColorText = gradRgbEdit.getText().toString();
			tdSizeText = tdSizeEdit.getText().toString();
			margSizeText = margSizeEdit.getText().toString();
			bordColorText = bordRgbEdit.getText().toString();
			pointColorText = pointRgbEdit.getText().toString();
			// 开始检测输入框是否合法
			if (qrText.length() <= 0) {
				Toast.makeText(getApplicationContext(), "未输入内容哦…",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (backColorText.length() != 6) {
				Toast.makeText(getApplicationContext(), "背景颜色格式错误哦",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (prosColorText.length() != 6) {
				Toast.makeText(getApplicationContext(), "前景颜色格式错误哦",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (gradColorText.length() != 0
					&& gradColorText.length() != 6) {
				Toast.makeText(getApplicationContext(), "渐变颜色格式错误哦",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (tdSizeText.length() == 0
					|| Integer.valueOf(tdSizeText) < 100) {
				Toast.makeText(getApplicationContext(), "二维码大小最小100px哦",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (bordColorText.length() != 6) {
				Toast.makeText(getApplicationContext(), "定位点外框颜色格式错误哦",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (pointColorText.length() != 6) {
				Toast.makeText(getApplicationContext(), "定位点内点颜色格式错误哦",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// ---------如果没有前面的弹出，证明输入都没问题--------
			String tdUrl = "http://qr.topscan.com/api.php?text=" + qrText
					+ "&w=1000&m=200";
			// Example: after allInit, with text "hi" and no gradient, the query carries bg=ffffff,
			// fg=000000, w=300, m=30, pt=000000 and inpt=000000. A six-digit gradient inserts gc
			// before w.
			if (gradColorText.length() == 0)
				tdUrl = "http://qr.topscan.com/api.php?text=" + qrText
						+ "&bg=" + backColorText + "&fg=" + prosColorText
						+ "&w=" + tdSizeText + "&m=" + margSizeText + "&pt="
						+ bordColorText + "&inpt=" + pointColorText;
			else
				tdUrl = "http://qr.topscan.com/api.php?text=" + qrText
						+ "&bg=" + backColorText + "&fg=" + prosColorText
						+ "&gc=" + gradColorText + "&w=" + tdSizeText + "&m="
						+ margSizeText + "&pt=" + bordColorText + "&inpt="
						+ pointColorText;
			// 添加loading图标
			LayoutInflater loadingInflater = getLayoutInflater();
			View loadingLayout = loadingInflater.inflate(R.layout.loading, null);
			AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(this);
			loadingBuilder.setView(loadingLayout);
			loadingBuilder.create();
			// show() creates and displays the dialog and returns it; that returned instance is
			// what the result handler dismisses later.
			loadingDialog = loadingBuilder.show();
			// 通过互联网获得二维码图片
			getBitmap(tdUrl);
			break;
		case R.id.allInit:
			// Each setText fires afterTextChanged, which repaints the swatches and moves the size
			// and margin seek bars; size 300 puts the size bar at 200, and margin 30 puts its bar
			// at 30.
			backRgbEdit.setText("ffffff");
			prosRgbEdit.setText("000000");
			gradRgbEdit.setText("");
			// Clearing the gradient text does not repaint its swatch, because swatches change only
			// at six hex digits, so the swatch is cleared here.
			gradImage.setBackground(null);
			tdSizeEdit.setText("300");
			margSizeEdit.setText("30");
			bordRgbEdit.setText("000000");
			pointRgbEdit.setText("000000");
			break;
		}
	}

	// ========================================================================
	// ============================= 监听方法
	// ================================
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Handles user drags and setProgress calls alike, since fromUser is not checked. Each case
		// writes the value into its edit box, which fires that box's text watcher in turn.
		switch (seekBar.getId()) {
		case R.id.rSeekBar:
			redEditText.setText(String.valueOf(redSeekBar.getProgress()));
			break;
		case R.id.gSeekBar:
			greenEditText.setText(String.valueOf(greenSeekBar.getProgress()));
			break;
		case R.id.bSeekBar:
			blueEditText.setText(String.valueOf(blueSeekBar.getProgress()));
			break;
		case R.id.tdSeekBar:
			// Progress 0 stands for 100 px. For example, progress 200 writes 300 into the size
			// box.
			int tdProgress = tdSeekBar.getProgress() + 100;
			tdSizeEdit.setText(String.valueOf(tdProgress));
			break;
		case R.id.margSeekBar:
			// Margin maps one to one: progress equals the margin written into the box.
			margSizeEdit.setText(String.valueOf(margSeekBar.getProgress()));
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 当二维码大小和静区字符串不为空时
		String sizeText = tdSizeEdit.getText().toString();
		String margText = margSizeEdit.getText().toString();
		// 获取其余的各色串
		String backText = backRgbEdit.getText().toString();
		String prosText = prosRgbEdit.getText().toString();
		String gradText = gradRgbEdit.getText().toString();
		String bordText = bordRgbEdit.getText().toString();
		String pointText = pointRgbEdit.getText().toString();
		// While either size or margin is empty, neither seek bar moves, so one of them can be
		// cleared and retyped without the bars jumping.
		if (sizeText.length() > 0 && margText.length() > 0) {
			int sizeNumber, margNumber;
			// Moving the cursor to the end means that, after onProgressChanged rewrites the text,
			// further typing appends rather than inserting at the start.
			tdSizeEdit.setSelection(sizeText.length());
			margSizeEdit.setSelection(margText.length());
			sizeNumber = Integer.valueOf(sizeText);
			if (sizeNumber > 1000) {
				sizeNumber = 1000;
				Toast.makeText(getApplicationContext(), "请输入不大于1000的二维码大小",
						Toast.LENGTH_SHORT).show();
			}
			// Example: a margin of 250 is clamped to 200 and the bar goes to 200;
			// onProgressChanged then rewrites the box as 200.
			margNumber = Integer.valueOf(margText);
			if (margNumber > 200) {
				margNumber = 200;
				Toast.makeText(getApplicationContext(), "请输入不大于200的二维码静区",
						Toast.LENGTH_SHORT).show();
			}
			// This is the inverse of the +100 offset in onProgressChanged. Size 300 maps to
			// progress 200, and an input of 1500 is clamped to 1000, giving progress 900. When the
			// progress changes, onProgressChanged writes the clamped number back into the edit
			// box. A size under 100 leaves the seek bar alone, so a size can be typed digit by
			// digit; 生成 rejects it if it stays under 100.
			if (sizeNumber >= 100)
				tdSeekBar.setProgress(sizeNumber - 100);
			margSeekBar.setProgress(margNumber);
		}
		// 当色串为6位十六进制数时更改颜色块颜色
		if (backText.matches("[0-9a-fA-F]{6}"))
			backImage.setBackgroundColor(Color.parseColor("#" + backText));
		if (prosText.matches("[0-9a-fA-F]{6}"))
			prosImage.setBackgroundColor(Color.parseColor("#" + prosText));
		if (gradText.matches("[0-9a-fA-F]{6}"))
			gradImage.setBackgroundColor(Color.parseColor("#" + gradText));
		if (bordText.matches("[0-9a-fA-F]{6}"))
			bordImage.setBackgroundColor(Color.parseColor("#" + bordText));
		if (pointText.matches("[0-9a-fA-F]{6}"))
			pointImage.setBackgroundColor(Color.parseColor("#" + pointText));
	}

	public void createDialog(AlertDialog.Builder builder) {
		View dialog = getLayoutInflater().inflate(R.layout.dialog, null);
		// Each call replaces the shared palette fields with the views of a newly inflated dialog,
		// so onClick, onProgressChanged and RgbTextWatcher act on the palette opened last.
		rgbImage = (ImageView) dialog.findViewById(R.id.rgbImage);
		// 三组按钮
		redMinusButton = (Button) dialog.findViewById(R.id.rMinus);
		redAddButton = (Button) dialog.findViewById(R.id.rAdd);
		greenMinusButton = (Button) dialog.findViewById(R.id.gMinus);
		greenAddButton = (Button) dialog.findViewById(R.id.gAdd);
		blueMinusButton = (Button) dialog.findViewById(R.id.bMinus);
		blueAddButton = (Button) dialog.findViewById(R.id.bAdd);
		previewButton = (Button) dialog.findViewById(R.id.preView);
		// 输入框
		redEditText = (EditText) dialog.findViewById(R.id.rEditText);
		greenEditText = (EditText) dialog.findViewById(R.id.gEditText);
		blueEditText = (EditText) dialog.findViewById(R.id.bEditText);
		rgbText = (EditText) dialog.findViewById(R.id.rgbText);
		// 三个滑动条
		redSeekBar = (SeekBar) dialog.findViewById(R.id.rSeekBar);
		greenSeekBar = (SeekBar) dialog.findViewById(R.id.gSeekBar);
		blueSeekBar = (SeekBar) dialog.findViewById(R.id.bSeekBar);
		// 按钮监听
		redMinusButton.setOnClickListener(this);
		redAddButton.setOnClickListener(this);
		greenMinusButton.setOnClickListener(this);
		greenAddButton.setOnClickListener(this);
		blueMinusButton.setOnClickListener(this);
		blueAddButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		// 滑动条监听
		redSeekBar.setOnSeekBarChangeListener(this);
		greenSeekBar.setOnSeekBarChangeListener(this);
		blueSeekBar.setOnSeekBarChangeListener(this);
		// 输入框RGB监听
		redEditText.addTextChangedListener(new RgbTextWatcher());
		greenEditText.addTextChangedListener(new RgbTextWatcher());
		blueEditText.addTextChangedListener(new RgbTextWatcher());
		builder.setTitle("调色板");
		builder.setView(dialog);
		// Only the title, view and cancel button are set here; the caller adds the positive button
		// and creates and shows the dialog.
		builder.setNegativeButton("取消", new CancelListener());
	}

	// 建立一个新线程来获取二维码
	public void getBitmap(final String url) {
		// Fetching on a separate thread keeps the network call off the main thread; the result
		// comes back through qrHandler.
		new QrFetchThread(url).start();
	}

	// ============以下是监听器=================
	class RgbTextWatcher implements TextWatcher {
		public RgbTextWatcher() {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Acts only when all three boxes hold text. It clamps each channel to 255, moves the seek
		 * bars, and builds a six-digit hex string with zero padding. For example, 255, 8 and 0
		 * give ff, 08 and 00, so ff0800, which also paints the preview swatch.
		 */
		public void afterTextChanged(Editable s) {
			// 当rgb框中字符串都不为空时 直接获取这个三个值
			String rString = redEditText.getText().toString();
			String gString = greenEditText.getText().toString();
			String bString = blueEditText.getText().toString();
			if (rString.length() > 0 && gString.length() > 0
					&& bString.length() > 0) {
				int r, g, b;
				redEditText.setSelection(rString.length());
				greenEditText.setSelection(gString.length());
				blueEditText.setSelection(bString.length());
				r = Integer.valueOf(rString);
				if (r > 255) {
					r = 255;
					Toast.makeText(getApplicationContext(), "请输入不大于255的R值",
							Toast.LENGTH_SHORT).show();
				}
				g = Integer.valueOf(gString);
				if (g > 255) {
					g = 255;
					Toast.makeText(getApplicationContext(), "请输入不大于255的G值",
							Toast.LENGTH_SHORT).show();
				}
				b = Integer.valueOf(bString);
				if (b > 255) {
					b = 255;
					Toast.makeText(getApplicationContext(), "请输入不大于255的B值",
							Toast.LENGTH_SHORT).show();
				}
				// 让其余的值跟着变化
				redSeekBar.setProgress(r);
				greenSeekBar.setProgress(g);
				blueSeekBar.setProgress(b);
				// 十进制转为十六进制
				String rString16 = Integer.toHexString(r);
				if (rString16.length() == 1)
					rString16 = "0" + rString16;
				String gString16 = Integer.toHexString(g);
				if (gString16.length() == 1)
					gString16 = "0" + gString16;
				String bString16 = Integer.toHexString(b);
				if (bString16.length() == 1)
					bString16 = "0" + bString16;
				String res = rString16 + gString16 + bString16;
				try {
					rgbText.setText(res);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_LONG).show();
				}

				// The padded string has two digits per channel for values 0 to 255, which is the
				// form parseColor expects after the #.
				rgbImage.setBackgroundColor(Color.parseColor("#" + res));
			}
		}
	}

	class BackColorListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			// This copies whatever rgbText holds when the button is pressed. The main screen's own
			// six-hex-digit check decides whether the swatch updates.
			backRgbEdit.setText(rgbText.getText().toString());
		}
	}

	class ProsColorListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			prosRgbEdit.setText(rgbText.getText().toString());
		}

		class ProsSaveListener implements DialogInterface.OnClickListener {
			private final TdCode code;

			ProsSaveListener(TdCode tdCode) {
				code = tdCode;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The string returned by saveTd is shown as it is, with no success or failure
				// wording around it.
				String name = code.saveTd();
				Toast.makeText(getApplicationContext(), name, Toast.LENGTH_SHORT)
						.show();
			}

		}

		class ProsCancelListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		}

	}

	class GradColorListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			gradRgbEdit.setText(rgbText.getText().toString());
		}

		class GradCancelListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 恢复 mShowing，使对话框可以被关闭
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, new Boolean(true));
				} catch (Exception e) {
				}
			}

		}

		class GradSaveListener implements DialogInterface.OnClickListener {
			private final TdCode code;

			GradSaveListener(TdCode tdCode) {
				code = tdCode;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String res = code.saveTd();
				// An empty return from saveTd counts as failure; anything else is shown as the
				// saved path.
				if (res.length() > 0)
					res = "已保存至" + res;
				else
					res = "保存失败";
				Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT)
						.show();
			}

		}

		class GradShareListener implements DialogInterface.OnClickListener {

			private final TdCode code;

			GradShareListener(TdCode tdCode) {
				code = tdCode;
			}

			public void onClick(DialogInterface dialog, int whichButton) {
				// mShowing 为 false 时 dismiss 不生效，对话框保持显示
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, new Boolean(false));
				} catch (Exception e) {
				}
				// Saves first, then wraps the returned path in a file Uri and offers it as a JPEG
				// stream through the system chooser.
				String name = code.saveTd();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(name)));
				intent.setType("image/jpeg");
				startActivity(Intent.createChooser(intent, "分享二维码"));
			}
		}
	}

	class BordColorListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			bordRgbEdit.setText(rgbText.getText().toString());
		}
	}

	class PointColorListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			pointRgbEdit.setText(rgbText.getText().toString());
		}
	}

	class CancelListener implements DialogInterface.OnClickListener {
		/**
		 * The body is empty because an AlertDialog button closes its dialog on its own; cancelling
		 * leaves every main-screen box unchanged.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	// ===================================
	class QrFetchThread extends Thread {
		private final String url;

		/**
		 * Assigns the shared tdCode before fetching, so the result dialog's buttons later save the
		 * image this thread downloaded.
		 */
		public void run() {
			tdCode = new TdCode();
			Bitmap bitmap = tdCode.getTd(url);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = bitmap;
			// The message carries what = 1, the only value QrResultHandler acts on, and the bitmap
			// from getTd in obj.
			qrHandler.sendMessage(msg);
		}

		QrFetchThread(String cUrl) {
			url = cUrl;
		}
	}

	class QrResultHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// Dismisses the loading dialog first, then builds the result dialog. Because it is not
			// cancelable, the back key and outside touches do not close it, only its buttons.
			if (message.what == 1) {
				loadingDialog.dismiss();
				AlertDialog.Builder imageBuilder = new AlertDialog.Builder(
						MainActivity.this);
				imageBuilder.setTitle("二维码");
				try {
					ImageView imageView = new ImageView(MainActivity.this);
					imageView.setImageBitmap((Bitmap) message.obj);
					imageBuilder.setView(imageView);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_LONG).show();
				}
				// Positive, negative and neutral map to share, cancel and save; all three use the
				// tdCode field, which the fetch thread set before sending this message.
				imageBuilder.setPositiveButton("分享", new ShareClickListener());
				imageBuilder.setNegativeButton("取消", new CancelClickListener());
				imageBuilder
						.setNeutralButton("保存至本地", new SaveClickListener())
						.create();
				imageBuilder.setCancelable(false);
				imageBuilder.show();
			}
		}

		class SaveClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the same rule as the other save listeners: an empty name means saving
				// failed.
				String res = tdCode.saveTd();
				if (res.length() > 0)
					res = "已保存至" + res;
				else
					res = "保存失败";
				Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT)
						.show();
				// 恢复 mShowing，使对话框可以被关闭
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, new Boolean(true));
				} catch (Exception e) {
				}
			}

		}

		class CancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 恢复 mShowing，使对话框可以被关闭
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, new Boolean(true));
				} catch (Exception e) {
				}
			}

		}

		class ShareClickListener implements DialogInterface.OnClickListener {

			public void onClick(DialogInterface dialog, int whichButton) {
				// mShowing 为 false 时 dismiss 不生效，对话框保持显示
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, new Boolean(false));
				} catch (Exception e) {
				}
				String name = tdCode.saveTd();
				// An empty name stops before any intent is built, so nothing is shared when saving
				// fails.
				if (name.length() == 0) {
					Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				// Uri.fromFile gives a file Uri for the saved path, and the chooser lets the user
				// pick the receiving app.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(name)));
				intent.setType("image/jpeg");
				startActivity(Intent.createChooser(intent, "分享二维码"));
			}
		}
	}

	class AboutOkListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	/**
	 * Builds the same result dialog as QrResultHandler, but its save and share listeners receive a
	 * TdCode passed in, not the shared tdCode field.
	 */
	class TdResultHandler extends Handler {
		public void handleMessage(Message message) {
			if (message.what == 1) {
				loadingDialog.dismiss();
				// The share and save listeners below both get this one instance, so both write
				// through the same object.
				final TdCode code = new TdCode();
				AlertDialog.Builder imageBuilder = new AlertDialog.Builder(
						MainActivity.this);
				imageBuilder.setTitle("二维码");
				try {
					ImageView imageView = new ImageView(MainActivity.this);
					imageView.setImageBitmap((Bitmap) message.obj);
					imageBuilder.setView(imageView);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(),
							Toast.LENGTH_LONG).show();
				}
				imageBuilder.setPositiveButton("分享", new ShareClickListener(code));
				imageBuilder.setNegativeButton("取消", new CancelClickListener());
				imageBuilder.setNeutralButton("保存至本地", new SaveClickListener(code))
						.create();
				imageBuilder.setCancelable(false);
				imageBuilder.show();
			}
		}

		class SaveClickListener implements DialogInterface.OnClickListener {
			private final TdCode code;

			SaveClickListener(TdCode tdCode) {
				code = tdCode;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String res = code.saveTd();
				if (res.length() > 0)
					res = "已保存至" + res;
				else
					res = "保存失败";
				Toast.makeText(getApplicationContext(), res, Toast.LENGTH_SHORT)
						.show();
			}

		}

		class CancelClickListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 恢复 mShowing，使对话框可以被关闭
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, new Boolean(true));
				} catch (Exception e) {
				}
			}

		}

		class ShareClickListener implements DialogInterface.OnClickListener {
			private final TdCode code;

			ShareClickListener(TdCode tdCode) {
				code = tdCode;
			}

			public void onClick(DialogInterface dialog, int whichButton) {
				// mShowing 为 false 时 dismiss 不生效，对话框保持显示
				try {
					Field field = dialog.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, new Boolean(false));
				} catch (Exception e) {
				}
				String name = code.saveTd();
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(name)));
				intent.setType("image/jpeg");
				startActivity(Intent.createChooser(intent, "分享二维码"));
			}
		}
	}

	// 不做任何操作的对话框按钮监听
	class IgnoreClickListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	/**
	 * Performs the same fetch as QrFetchThread but keeps its TdCode in a local, so the shared
	 * tdCode field is not updated; the message still goes to qrHandler.
	 */
	class LegacyQrFetchThread extends Thread {
		private final String url;

		public void run() {
			TdCode tdCode = new TdCode();
			Bitmap bitmap = tdCode.getTd(url);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = bitmap;
			qrHandler.sendMessage(msg);
		}

		LegacyQrFetchThread(String cUrl) {
			url = cUrl;
		}
	}
}
