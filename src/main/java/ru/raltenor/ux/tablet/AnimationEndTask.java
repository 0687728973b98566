/*
 * Posted by ActionsContentListener; when run, tells its fragment the animation ended and passes
 * along the stored animation listener.
 */
package ru.raltenor.ux.tablet;

public class AnimationEndTask implements Runnable {
	
	public final ActionsContentListener actionsListener;
	
	public AnimationEndTask(ActionsContentListener actionsListener) {
		this.actionsListener = actionsListener;
	}
	
	@Override
	public void run() {
		TabletMenuFragment.accessNotifyAnimationEnd(actionsListener.fragment, actionsListener.listener);
	}

}
