/*
 * Keeps a stack of floating pages shown over other apps through the WindowManager, and opens,
 * closes and rebuilds them by numeric tag. tagStack holds the history of page tags, while
 * viewStack holds only the views now in the window. A page that was replaced is later rebuilt by
 * ViewFactory from its tag and the data saved in dataByTag. addViewToWindow and
 * removeViewFromWindow put pages 1000, 1710 and 1703 straight into the window and all others into
 * one shared FrameLayout container, counted by containerViewCount. Dialog helpers open page 1401,
 * and the recorder methods manage three views outside the stacks.
 */
package com.alnoVo.DanMuKu.Main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.xmodgamespro.R;
import com.alnoVo.DanMuKu.View.ScreenRecorde.RecorderOverlayView;
import com.alnoVo.DanMuKu.View.ScreenRecorde.ScreenRecorderView;
import com.alnoVo.DanMuKu.View.panel.RecorderPanelView;
import com.alnoVo.DanMuKu.chat.message.ChatMessageCenter;
import com.alnoVo.Utils.LoginDataUtility;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.log.Logger;
import com.garrofen.utils.report.ClickReporter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class DanmuViewManager {


	public static Context getContext() {
		return xxApplication.appContext;
	}

	public static ScreenRecorderView screenRecorder;

	public static RecorderPanelView recorderPanel;

	public static RecorderOverlayView recorderOverlay;

	/**
	 * Built when the class loads, so xxApplication.appContext must be set before this class is
	 * first used; otherwise getSystemService is called on null and class loading fails.
	 */
	public static WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

	/**
	 * screenWidth, screenHeight, screenDensity and halfScreenHeight stay 0 until
	 * updateScreenMetrics fills them.
	 */
	public static int screenWidth = 0;

	public static int screenHeight = 0;

	public static float screenDensity = 0.0F;

	/**
	 * Global hide switch: while true, addViewToWindow adds new pages as GONE; hideViews sets it
	 * and showViews clears it.
	 */
	public static boolean hidden = false;
	
	public static int halfScreenHeight = 0;

	/**
	 * Window-level parent for every page outside the direct-window tags; destroy sets it to null
	 * and addViewToWindow builds a new one when it is null.
	 */
	public static FrameLayout containerLayout = new FrameLayout(getContext());

	/**
	 * True once containerLayout is in the window; clearContainer and destroy reset it so the next
	 * container page attaches it again.
	 */
	public static boolean containerAttached = false;

	/**
	 * Pages now inside containerLayout: raised only after containerLayout.addView succeeds,
	 * lowered in removeViewFromWindow only while above zero.
	 */
	public static int containerViewCount = 0;
	
	/**
	 * Set when goBack or backToPage hides an emptied container; hideViews clears it.
	 */
	public static boolean containerRemoved = false;

	/**
	 * Tag history, bottom first; it can hold more entries than viewStack because replaced pages
	 * keep their tag here after their view leaves the window.
	 */
	public static Stack tagStack = new Stack();

	public static Stack viewStack = new Stack();

	/**
	 * Instances of pages with tags above 2000, re-added as they are by showPage(2001) instead of
	 * being rebuilt.
	 */
	public static Stack persistentViews = new Stack();

	/**
	 * Data given to each page, keyed by tag; a later page with the same tag overwrites it, and it
	 * is read back when a page is recreated.
	 */
	public static Hashtable dataByTag = new Hashtable();

	/**
	 * True only during rebuildViews; makes removeViewFromWindow skip hide() for retained views.
	 */
	public static boolean restoring = false;

	/**
	 * Set by the login dialog methods to block a second login dialog; nothing in this class clears
	 * it.
	 */
	public static boolean loginDialogShown = false;

	/**
	 * Puts an existing view back on top of both stacks without removing the views below it or
	 * recording it in persistentViews; rebuildViews uses it for retained instances.
	 */
	@SuppressWarnings("unchecked")
	private static void pushView(BaseFloatView view, Object data) {
		tagStack.push((Integer) view.getTag());
		viewStack.push(view);

		if (data != null) {
			dataByTag.put((Integer) view.getTag(), data);
		}

		addViewToWindow(view, view.windowParams);
	}

	public static void showPage(int tag, Object data) {
		BaseFloatView createView;

		// For 2001 with saved persistent views, those instances are re-added in push order after
		// onDismiss, and their tags are pushed again without clearing older ones.
		if (tag == 2001 && !persistentViews.isEmpty()) {
			while (!viewStack.isEmpty()) {
				BaseFloatView view = (BaseFloatView) viewStack.pop();
				removeViewFromWindow(view);
			}

			// 读取永久植入的视图
			for (int i = 0; i < persistentViews.size(); i++) {
				BaseFloatView view = (BaseFloatView) persistentViews.get(i);
				view.onDismiss();
				viewStack.push(view);
				tagStack.push((Integer) view.getTag());
				addViewToWindow(view, view.windowParams);
			}
		} else {
			long startTime = System.currentTimeMillis();
			createView = ViewFactory.create(tag, data);
			Logger.d("zzd", "create cast time : " + (System.currentTimeMillis() - startTime));
			// The tag must be set before adding, because the add and remove paths route by
			// getTag().
			createView.setTag(tag);

			// A view with its hidden flag set is stacked over the current page, which only gets
			// onHidden and stays in the window; any other view replaces every view on screen while
			// their tags stay in tagStack.
			if (createView.hidden) {
				if (!viewStack.isEmpty()) {
					((BaseFloatView) viewStack.peek()).onHidden();
				}

				viewStack.push(createView);
				tagStack.push(tag);
			} else {
				// Example: with tags [1000] and views [A], a plain page 1200 leaves tags [1000,
				// 1200] and views [B]; goBack later rebuilds A from tag 1000.
				while (!viewStack.isEmpty()) {
					BaseFloatView view = (BaseFloatView) viewStack.pop();
					removeViewFromWindow(view);
				}

				tagStack.push(tag);
				viewStack.push(createView);
			}

			if (data != null) {
				dataByTag.put(tag, data);
			}

			// Runs after the push so addViewToWindow's focus pass lands on the new view.
			addViewToWindow(createView, createView.windowParams);

			// Tags above 2000, including 2001 when no persistent views exist yet, are kept for the
			// 2001 path above.
			if (tag > 2000) {
				persistentViews.push(createView);
			}
		}
	}

	public static void showPageWithoutData(int tag) {
		showPage(tag, null);
	}

	/**
	 * Closes the top page: a stacked view with the hidden flag is removed and the page below gets
	 * onShown, while a normal page is replaced by a new instance of the tag below it, built from
	 * its saved data.
	 */
	public static void goBack() {
		BaseFloatView viewToRemove;

		if (!tagStack.isEmpty()) {
			viewToRemove = (BaseFloatView) viewStack.pop();
			// Each pop pairs one view with one tag, so the tag left on top belongs to the page
			// below.
			tagStack.pop();

			if (viewToRemove.hidden) {
				removeViewFromWindow(viewToRemove);
				dataByTag.remove(viewToRemove.getTag());
				if (!viewStack.isEmpty()) {
					((BaseFloatView) viewStack.peek()).onShown();
				}
			} else {
				removeViewFromWindow(viewToRemove);
				dataByTag.remove(viewToRemove.getTag());
				// The previous normal page was removed from the window when this one opened, so it
				// is recreated from its tag and saved data; with none left, it is page 1000.
				if (tagStack.isEmpty()) {
					tagStack.push(1000);
				}
				int prevTag = (Integer) tagStack.peek();
				BaseFloatView createView = ViewFactory.create(prevTag, dataByTag.get(prevTag));
				viewStack.push(createView);
				createView.setTag(prevTag);
				addViewToWindow(createView, createView.windowParams);
			}

		} else {
			while (!viewStack.isEmpty()) {
				viewToRemove = (BaseFloatView) viewStack.pop();
				removeViewFromWindow(viewToRemove);
			}

			showPageWithoutData(1000);
		}

		// An empty container is hidden rather than taken out of the window, and containerRemoved
		// records that.
		if (containerViewCount <= 0 && containerAttached == true) {
			containerLayout.setVisibility(View.GONE);
			containerRemoved = true;
			containerViewCount = 0;
			Logger.d("zzd", "frame layout remove!!!!!!!!!!");
		}
	}

	/**
	 * Example: tags [1000, 1200, 1300], view C for 1300, target 1000: C and tag 1300 go with
	 * 1300's data, 1200 is popped, and a new 1000 page leaves tags [1000]. An absent tag empties
	 * the history and becomes its only entry.
	 */
	public static void backToPage(int tag) {
		while (!viewStack.isEmpty()) {
			BaseFloatView view = (BaseFloatView) viewStack.pop();
			removeViewFromWindow(view);
			dataByTag.remove(tagStack.pop());
		}

		BaseFloatView view = null;

		// Read after the loop above, so any tag that was on screen has lost its data and yields
		// null here.
		Object data = dataByTag.get(tag);

		while (!tagStack.isEmpty()) {
			int page = (Integer) tagStack.peek();

			if (page == tag) {
				view = ViewFactory.create(page, data);
				break;
			}

			tagStack.pop();
		}

		if (view == null) {
			view = ViewFactory.create(tag, data);
			tagStack.push(tag);
		}

		view.setTag(tag);

		viewStack.push(view);

		addViewToWindow(view, view.windowParams);

		if (containerViewCount <= 0 && containerAttached == true) {
			DanmuViewManager.containerLayout.setVisibility(View.GONE);
			containerRemoved = true;
			containerViewCount = 0;
			Logger.d("zzd", "frame layout remove!!!!!!!!!!");
		}

	}

	/**
	 * Exceptions from the window are logged and swallowed, so a failed add leaves the stacks as
	 * they are but containerViewCount unchanged.
	 */
	@SuppressLint("InlinedApi")
	public static void addViewToWindow(BaseFloatView baseFloatView, WindowManager.LayoutParams lP) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			lP.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		}

		// Pages added while globally hidden start GONE; showViews makes them visible.
		if (hidden) {
			baseFloatView.setVisibility(View.GONE);
		}

		try {
			// these pages go straight into the window; all others go into the shared container
			if ((Integer) baseFloatView.getTag() == 1000 || (Integer) baseFloatView.getTag() == 1710 || (Integer) baseFloatView.getTag() == 1703) {
				windowManager.addView(baseFloatView, lP);
				baseFloatView.show();
				// The container is attached on the first direct-window page too, using the same
				// params object resized to WRAP_CONTENT; if already attached it is hidden until
				// removeViewFromWindow shows it again.
				if (!containerAttached) {
					lP.width = WindowManager.LayoutParams.WRAP_CONTENT;
					lP.height = WindowManager.LayoutParams.WRAP_CONTENT;
					if (containerLayout == null) {
						containerLayout = new FrameLayout(getContext());
					}
					windowManager.addView(containerLayout, lP);
					containerAttached = true;
				} else {
					if (containerLayout != null) {
						containerLayout.setVisibility(View.GONE);
					}
				}
			} else {

				if (!containerAttached) {
					lP.width = WindowManager.LayoutParams.WRAP_CONTENT;
					lP.height = WindowManager.LayoutParams.WRAP_CONTENT;

					if (containerLayout == null) {
						containerLayout = new FrameLayout(getContext());
					}

					windowManager.addView(containerLayout, lP);

					containerAttached = true;
				}

				// The container takes the params of the page now being added, so its window layout
				// follows the newest page.
				windowManager.updateViewLayout(containerLayout, lP);
				containerLayout.addView(baseFloatView, lP);
				// A direct-window page may have hidden the container; a page stacked over it shows it.
				if (!hidden) {
					containerLayout.setVisibility(View.VISIBLE);
				}
				baseFloatView.show();
				containerViewCount++;
			}
		} catch (Exception e) {
			Logger.e("DanmuKuViewManager", "doToAddView exception->" + e.getMessage());
		}

		Logger.d("zzd", "*=============curren tag start================*");

		// Only the last element, the top of the stack, is made focusable and asked for focus; the
		// loop also logs every tag.
		for (int i = 0; i < viewStack.size(); i++) {
			BaseFloatView bfv = (BaseFloatView) viewStack.get(i);
			if (i == viewStack.size() - 1) {
				bfv.setFocusable(true);
				bfv.setFocusableInTouchMode(true);
				bfv.requestFocus();
			}
			Logger.d("zzd", "\ntag : " + bfv.getTag());

		}

		Logger.d("zzd", "*=============curren tag end================*");

		Logger.d("zzd", "*=============view tag start================*");
		Iterator iterator = tagStack.iterator();
		while (iterator.hasNext()) {
			Logger.d("zzd", "\ntag : " + iterator.next());
		}
		Logger.d("zzd", "*=============view tag end================*");

	}

	/**
	 * Callers pop the view from viewStack first, so the focus pass at the end reaches the page
	 * below; a null view skips straight to that pass.
	 */
	public static void removeViewFromWindow(BaseFloatView fView) {
		try {
			if (fView != null) {
				if ((Integer) fView.getTag() == 1000 || (Integer) fView.getTag() == 1710 || (Integer) fView.getTag() == 1703) {
					windowManager.removeView(fView);
					fView.hide();
					if (containerLayout != null) {
						containerLayout.setVisibility(View.VISIBLE);
					}
				} else {
					if (containerAttached && containerViewCount > 0) {
						// While restoring, hide() is skipped for retained views, which
						// rebuildViews adds back as the same instances.
						if (!fView.retained || !restoring) {
							fView.hide();
						}

						if (restoring && (Integer) fView.getTag() == 1001)
							containerLayout.removeView(fView);
						else
							containerLayout.removeView(fView);
						containerViewCount--;
					}
				}
			}

			Logger.d("zzd", "************curren tag start*************");

			for (int i = 0; i < viewStack.size(); i++) {
				BaseFloatView bfv = (BaseFloatView) viewStack.get(i);
				if (i == viewStack.size() - 1) {
					bfv.setFocusable(true);
					bfv.setFocusableInTouchMode(true);
					bfv.requestFocus();
				}
				Logger.d("zzd", "\ntag : " + bfv.getTag());
			}

			Logger.d("zzd", "*************curren tag end*************");

			Logger.d("zzd", "*************view tag start*************");
			Iterator iterator = tagStack.iterator();
			while (iterator.hasNext()) {
				Logger.d("zzd", "\ntag : " + iterator.next());
			}
			Logger.d("zzd", "*************view tag end*************");
			Logger.d("zzd", "sDataTableSize: " + dataByTag.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: views [P(1200), Q(1300)] give tagList [1300, 1200], read backwards so 1200 is
	 * rebuilt before 1300; one tag is popped per view, so older history stays.
	 */
	public static void rebuildViews() {
		restoring = true;
		List<Integer> tagList = new ArrayList<Integer>();
		List<BaseFloatView> retainedViews = new ArrayList<BaseFloatView>();
		while (!viewStack.isEmpty()) {
			if (((BaseFloatView) viewStack.peek()).retained) {
				retainedViews.add((BaseFloatView) viewStack.peek());
			}
			BaseFloatView viewTmp = (BaseFloatView) viewStack.pop();
			tagList.add((Integer) viewTmp.getTag());
			removeViewFromWindow(viewTmp);
			tagStack.pop();
		}

		for (int i = tagList.size() - 1; i >= 0; i--) {
			BaseFloatView retainedView = null;
			boolean isInList = false;
			int tag = tagList.get(i);
			// The first retained view with a matching tag is reused.
			for (int j = 0; j < retainedViews.size(); j++) {
				retainedView = retainedViews.get(j);
				if ((Integer) retainedView.getTag() == tag) {
					isInList = true;
					break;
				}
			}
			if (isInList) {
				retainedView.onDismiss();
				pushView(retainedView, dataByTag.get((Integer) retainedView.getTag()));
			} else {
				// showPage applies its usual rules here, so a page without the hidden flag removes
				// the views rebuilt before it.
				showPage(tag, dataByTag.get(tag));
			}
		}
		restoring = false;
	}

	/**
	 * Takes every stacked view out of the window, bottom first, but leaves both stacks intact; the
	 * container leaves the window only when its count is zero.
	 */
	public static void clearContainer() {
		for (BaseFloatView view : (Stack<BaseFloatView>) viewStack) {
			removeViewFromWindow(view);
		}
		if (containerViewCount <= 0 && containerAttached == true) {
			windowManager.removeView(containerLayout);
			containerViewCount = 0;
			containerAttached = false;
			Logger.d("zzd", "frame layout remove!!!!!!!!!!");
		}
	}

	public static void showViews() {
		hidden = false;
		for (BaseFloatView view : (Stack<BaseFloatView>) viewStack) {
			view.setVisibility(View.VISIBLE);
		}

		// The container is shown only when it holds pages.
		if (containerLayout != null && containerRemoved == false && containerViewCount > 0) {
			containerLayout.setVisibility(View.VISIBLE);
		}
		
		if (containerViewCount > 0 && containerAttached == true) {
			containerLayout.setVisibility(View.VISIBLE);
		}
	}

	public static void hideViews() {
		hidden = true;
		containerRemoved = false;
		for (BaseFloatView view : (Stack<BaseFloatView>) viewStack) {
			view.setVisibility(View.GONE);
		}

		if (containerLayout != null) {
			containerLayout.setVisibility(View.GONE);
		}
		
		if (containerViewCount > 0 && containerAttached == true) {
			containerLayout.setVisibility(View.GONE);
		}
		
		// Passes the bottom view of viewStack to ClickReporter.
		if (viewStack.size() > 0) {
			ClickReporter.report(getContext(), (View) viewStack.get(0));
		}
		
	}

	public static void showDialog(String label, CharSequence text, String posText, String negText,
			View.OnClickListener posListener, View.OnClickListener negListener, boolean cancelable) {

		showDialogWithFlags(label, text, posText, negText, posListener, negListener, cancelable, false, false);
	}

	/**
	 * The config is stored in dataByTag under 1401, so the dialog is rebuilt with it; the close
	 * button follows showNeg.
	 */
	public static void showDialogFull(String label, CharSequence text, String posText, String negText,
			View.OnClickListener posListener, View.OnClickListener negListener, boolean cancelable, boolean centerText,
			boolean showPos, boolean showNeg) {

        DanMuModels.DialogConfig config = new DanMuModels.DialogConfig();

		config.label = label;

		config.message = text;

		config.positiveText = posText;

		config.negativeText = negText;

		config.positiveListener = posListener;

		config.negativeListener = negListener;

		config.cancelable = cancelable;

		config.showPositive = showPos;

		config.showNegative = showNeg;

		config.showClose = showNeg;

		// dialog page
		showPage(1401, config);
	}

	/**
	 * Same as showDialogFull with showNeg always true.
	 */
	public static void showDialogWithFlags(String label, CharSequence text, String posText, String negText,
			View.OnClickListener posListener, View.OnClickListener negListener, boolean cancelable, boolean centerText,
			boolean showPos) {

		showDialogFull(label, text, posText, negText, posListener, negListener, cancelable, centerText, showPos, true);
	}

	/**
	 * The cancel text goes in the positive slot, flagged hidden; the login-now button opens page
	 * 1801 with true when a last user name is saved.
	 */
	public static void showNeedLoginDialog(String text) {
		if (loginDialogShown) {
			return;
		}

		loginDialogShown = true;

		Resources res = getContext().getResources();
		if (text == null) {
			text = res.getString(R.string.danmuku_send_needlogin);
		}

		DanmuViewManager.showDialogWithFlags(res.getString(R.string.tips), text,
				res.getString(R.string.cancel), res.getString(R.string.login_now), null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// login page
						DanmuViewManager.showPage(1801,
								!TextUtils.isEmpty(LoginDataUtility.getLastUserName()));
					}
				}, false, false, false);
	}

	public static void showLoginExpiredDialog() {
		if (loginDialogShown) {
			return;
		}

		loginDialogShown = true;

		Resources res = getContext().getResources();
		// Logs out and starts the chat message center before the prompt appears.
		LoginDataUtility.logout(getContext());
		ChatMessageCenter.getInstance().start();

		DanmuViewManager.showDialogWithFlags(res.getString(R.string.tips), res.getString(R.string.login_out_out_date_tip),
				res.getString(R.string.cancel), res.getString(R.string.login_now), null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DanmuViewManager.showPage(1801,
								!TextUtils.isEmpty(LoginDataUtility.getLastUserName()));
					}
				}, false, false, false);
	}

	public static void showLoginExpiredDialogWithListener(View.OnClickListener negListener) {
		if (loginDialogShown) {
			return;
		}

		loginDialogShown = true;

		Resources res = getContext().getResources();
		LoginDataUtility.logout(getContext());
		ChatMessageCenter.getInstance().start();

		// The caller's listener is passed as the positive-button listener.
		DanmuViewManager.showDialogWithFlags(res.getString(R.string.tips), res.getString(R.string.login_out_out_date_tip),
				res.getString(R.string.cancel), res.getString(R.string.login_now), negListener, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DanmuViewManager.showPage(1801,
								!TextUtils.isEmpty(LoginDataUtility.getLastUserName()));
					}
				}, false, false, false);
	}

	public static void showDefaultNeedLoginDialog() {
		showNeedLoginDialog(null);
	}

	public static void showTipDialog(String text, String negativeText, View.OnClickListener negListener) {
		// Only the negative button is flagged shown.
		showDialogWithFlags("", text, "", negativeText, null, negListener, true, false, false);
	}

	public static void initViewManager() {
		updateScreenMetrics();
		FloatWindowInitializer.getInstance().init(getContext());
	}

	public static void updateScreenMetrics() {
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);

		screenHeight = localDisplayMetrics.heightPixels;
		screenWidth = localDisplayMetrics.widthPixels;
		screenDensity = localDisplayMetrics.density;
		// Integer division: a 1081-pixel height gives 540.
		halfScreenHeight = screenHeight / 2;

	}

	public static void destroy() {
		Logger.d("zzd", "destoryViewManager");

		// Runs first, while viewStack still lists the views to take out of the window.
		clearContainer();

		tagStack.clear();
		viewStack.clear();
		persistentViews.clear();
		dataByTag.clear();
		containerAttached = false;
		containerViewCount = 0;
		containerLayout = null;


	}

	/**
	 * Keeps one view outside the page stacks: an existing instance is taken out and added again,
	 * so repeated calls never add it twice, and page 1709 is built only when the field is null.
	 */
	public static void showScreenRecorder(Context context) {
		if (screenRecorder != null) {
			try {
				windowManager.removeView(screenRecorder);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		}
		if (screenRecorder == null) {
			screenRecorder = (ScreenRecorderView) ViewFactory.create(1709, null);
			try {
				windowManager.addView(screenRecorder, screenRecorder.windowParams);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		} else {
			try {
				windowManager.addView(screenRecorder, screenRecorder.windowParams);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		}
	}

	/**
	 * If removeView throws, the view was not in the window, and the field is reset all the same.
	 */
	public static void hideScreenRecorder(Context context) {
		try {
			if (screenRecorder != null) {

				screenRecorder.removeAllViews();
				windowManager.removeView(screenRecorder);
				screenRecorder = null;
			}
		} catch (Exception e) {
			screenRecorder = null;
		}

	}

	public static void showRecorderPanel(Context context) {
		if (recorderPanel != null) {
			try {
				windowManager.removeView(recorderPanel);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		}
		if (recorderPanel == null) {
			recorderPanel = (RecorderPanelView) ViewFactory.create(1708, null);
			try {
				windowManager.addView(recorderPanel, recorderPanel.windowParams);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		} else {
			try {
				windowManager.addView(recorderPanel, recorderPanel.windowParams);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		}
	}

	/**
	 * Nulls the field so the next show builds a new panel; on an exception the field keeps its
	 * view.
	 */
	public static void hideRecorderPanel(Context context) {
		try {
			if (recorderPanel != null) {

				recorderPanel.removeAllViews();
				windowManager.removeView(recorderPanel);
				recorderPanel = null;
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Same pattern for page 1703; data is used only when a new overlay is built.
	 */
	public static void showRecorderOverlay(Context context, Object data) {
		if (recorderOverlay != null) {
			try {
				windowManager.removeView(recorderOverlay);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		}
		if (recorderOverlay == null) {
			recorderOverlay = (RecorderOverlayView) ViewFactory.create(1703, data);
			try {
				windowManager.addView(recorderOverlay, recorderOverlay.windowParams);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		} else {
			try {
				windowManager.addView(recorderOverlay, recorderOverlay.windowParams);
			} catch (Exception e) {
				Logger.d("xq", e.toString());
			}
		}
	}

	public static void hideRecorderOverlay(Context context) {
		try {
			if (recorderOverlay != null) {

				recorderOverlay.removeAllViews();
				windowManager.removeView(recorderOverlay);
				recorderOverlay = null;
			}
		} catch (Exception e) {

		}

	}
	
	public static void updateContainerLayout(WindowManager.LayoutParams params) {
		try {
			// Fails, printed and ignored, when the container is not in the window.
			windowManager.updateViewLayout(containerLayout, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
