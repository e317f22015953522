/*
 * Keeps show and hide animators, listener sets and an enable flag for a search bar;
 * clearAnimationsAndHideCenter finishes any running show or hide animation and then makes the
 * bar's center view fully transparent.
 */
package app.searchbar.anim;

import android.animation.Animator;
import android.view.View;

import com.google.android.material.search.SearchBar;

import java.util.LinkedHashSet;
import java.util.Set;

public class SearchViewAnimationController {
    public Animator currentAnimator;
    public boolean animationEnabled;
    /**
     * LinkedHashSet keeps listeners in insertion order and ignores duplicates.
     */
    public final Set onShowListeners = new LinkedHashSet<>();
    public final Set onHideListeners = new LinkedHashSet<>();
    public final Set transitionListeners = new LinkedHashSet<>();
    public Animator showAnimator;
    public Animator hideAnimator;


    public SearchViewAnimationController() {
        animationEnabled = true;
        currentAnimator = null;
    }


    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }


    /**
     * Ending both animators first applies their final values right away, so the alpha set
     * afterwards is the value that remains.
     */
    public void clearAnimationsAndHideCenter(SearchBar searchBar) {
        if (showAnimator != null) {
            showAnimator.end();
        }

        if (hideAnimator != null) {
            hideAnimator.end();
        }

        View centerView = searchBar.getCenterView();

        if (centerView != null) {
            centerView.setAlpha(0);
        }
    }

}
