// Stand-in for the menu icon widget library's MaterialMenuDrawable: only the animation state the
// app names.
package com.balysv.materialmenu;

public class MaterialMenuDrawable {

	/**
	 * Only BURGER_ARROW is declared, whereas the library's enum also has BURGER_X, ARROW_X and
	 * other states.
	 */
	public enum AnimationState {
		BURGER_ARROW
	}
}
