package lanvivel.commons.social.ui;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity.
 */
public interface OnFragmentInteractionListener {
	/*
	 * Move to next or previous fragment
	 */
	void onNavigate(int action);
}
