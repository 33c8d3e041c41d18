/*
 * Pairs an AppItem with the ProgressButton state shown for it. Each instance starts in
 * BUTTON_STATE_NORMAL, and setState replaces that state afterwards.
 */
package com.alnoVo.Model;

import com.alnoVo.Widget.ProgressButton;

public class AppButtonState {
	
	
	private AppItem app;
	private ProgressButton.ButtonState state ;
	
	public AppButtonState(AppItem app){
		this.app = app;
		this.state = ProgressButton.ButtonState.BUTTON_STATE_NORMAL;
	}

	public AppItem getApp() {
		return app;
	}
	
	public ProgressButton.ButtonState getState() {
		return state;
	}
	public void setState(ProgressButton.ButtonState state) {
		this.state = state;
	}
	
}
