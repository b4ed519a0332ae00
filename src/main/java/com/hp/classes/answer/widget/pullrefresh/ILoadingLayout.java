package com.hp.classes.answer.widget.pullrefresh;

/**
 * Contract for the header or footer view of a pull-to-refresh widget: the widget reports pull
 * progress through onPull and changes what is shown through setState.
 */
public interface ILoadingLayout {

	public enum State {
		/**
		 * Initial state
		 */
		NONE,
		/**
		 * When the Layout is re-set to it's initial configuration
		 */
		RESET,

		/**
		 * When the UI is in a state which means that the user is actively
		 * pulling.
		 */
		PULL_TO_REFRESH,

		/**
		 * When the UI is in a state which means that the user is actively
		 * pulling, but it hasn't been pulled past the start of the Refreshing
		 * position yet.
		 */
		RELEASE_TO_REFRESH,

		/**
		 * When the UI is in the state which means we're actively refreshing.
		 */
		REFRESHING,

		/**
		 * When the UI is currently refreshing, caused by a pull gesture.
		 */
		@Deprecated
		LOADING,

		NO_MORE_DATA;
	}

	/**
	 * Implementations report a size; this interface does not fix its unit.
	 */
	public abstract int getContentSize();

	/**
	 * Get the Layout's current State. This will be one of
	 * {@link ILoadingLayout.State}.
	 *
	 * @return The Layout's current State
	 */
	public State getState();

	/**
	 * Call this when the Pull-to-Refresh View is being 'Pulled'.
	 *
	 * @param scale
	 *            Percentage (as decimal) of how much the View has been pulled
	 *            so far.
	 */
	public void onPull(float scale);

	/**
	 * Change the state that this refresh view is displaying
	 *
	 * @param state
	 *            - One of the values from ILoadingLayout.State
	 */
	public void setState(State state);
}
