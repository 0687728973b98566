/*
 * Reacts to the tablet menu's content panel settling after a move. When the panel's current
 * actions spacing is wider than spacingWidth, it applies the narrower spacing and the fling
 * duration, then posts showContent. Otherwise it unregisters itself, restores the fade value and
 * posts an AnimationEndTask that reports the end to the fragment. In both cases the action bar is
 * refreshed afterwards.
 */
package ru.raltenor.ux.tablet;

import android.view.animation.Animation;

import shared.ui.actionscontentview.ActionsContentView;

public class ActionsContentListener implements ActionsContentView.OnActionsContentListener {
	
	public final TabletMenuFragment fragment;
	public final int fadeValue, spacingWidth, flingDuration;
	public final Animation.AnimationListener listener;
	
	public ActionsContentListener(TabletMenuFragment fragment, int fadeValue, Animation.AnimationListener listener,
			int spacingWidth, int flingDuration) {
		this.fragment = fragment;
		this.fadeValue = fadeValue;
		this.listener = listener;
		this.spacingWidth = spacingWidth;
		this.flingDuration = flingDuration;
	}
	
	public final void resetAndNotify(ActionsContentView v){
		// Unregistering first means this path fires only once per registration.
		v.setOnActionsContentListener(null);
		v.setFadeValue(fadeValue);
		v.post(new AnimationEndTask(this));
	}
	
	public final boolean needsSpacingChange(ActionsContentView v){
		return spacingWidth < v.getActionsSpacingWidth();
	}
	
	public final void applySpacing(final ActionsContentView v){
		v.setActionsSpacingWidth(spacingWidth);
		TabletMenuFragment.accessFindActionsView(fragment).setFlingDuration(flingDuration);
		v.post(new Runnable() {
			@Override
			public void run() {
				v.showContent();
			}
		});
	}
	
	@Override
	public void onContentStateInAction(ActionsContentView v, boolean opening) {
	}
	
	@Override
	public void onContentStateChanged(ActionsContentView v, boolean opened) {
		if(needsSpacingChange(v)){
			applySpacing(v);
		} else {
			resetAndNotify(v);
		}
		TabletMenuFragment.accessUpdateActionBar(fragment);
	}

}
