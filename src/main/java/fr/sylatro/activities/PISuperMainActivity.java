/*
 * Keeps a stack of fragments shown in one frame container, with historyFragments as the stack and
 * its last entry as the visible screen. Pushes hide the top and add the new fragment, back shows
 * the entry below and removes the top, and the replace and reset methods prune the stack, some
 * after a delay posted to the main thread. Push methods read the current top, so the stack must
 * hold a fragment, for instance through setFragment, before the first push.
 */
package fr.sylatro.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import fr.sylatro.R;

import java.util.ArrayList;

public class PISuperMainActivity extends FragmentActivity {

	/**
	 * Navigation stack in display order: index 0 is the root screen and the last index the visible
	 * one. Every method here edits it alongside its fragment transaction, so fragments added to
	 * the container by other means are not tracked.
	 */
	public ArrayList<Fragment> historyFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The history below is not saved, nor are the fields that set the fragments up: none is
		// restored when the activity is recreated, which starts again from its first screen.
		super.onCreate(null);

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.vide)
				.showImageForEmptyUri(R.drawable.vide).showImageOnFail(R.drawable.vide)
				.build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).defaultDisplayImageOptions(defaultOptions).build();
		ImageLoader.getInstance().init(config);

		historyFragments = new ArrayList<Fragment>();
	}

	/**
	 * With delay set, the removal runs one second later through a Handler, which needs a looper on
	 * the calling thread; otherwise it runs at once.
	 */
	public void removeFragment(final Fragment fragment, final boolean delay) {

		if (delay) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					removeFragment(fragment);
				}
			}, 1000);
		} else {
			removeFragment(fragment);
		}
	}

	public void removeFragment(Fragment fragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fragment);
		// The history is updated at once, while the commit itself runs later on the main thread.
		// A delayed removal may come after the activity's state was saved, hence the state loss.
		this.historyFragments.remove(fragment);
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onBackPressed() {
		this.back(false);
	}

	/*
	 * Methodes Fragments
	 */
	public void pushFragment(Fragment fragment, boolean animated) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (animated) {
			ft.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
		}

		// Hiding rather than removing keeps the previous fragment and its state, so back can show
		// it again; on an empty stack this get throws IndexOutOfBoundsException.
		ft.hide(historyFragments.get(historyFragments.size() - 1));
		ft.add(R.id.frame_container, fragment);
		ft.commitAllowingStateLoss();
		historyFragments.add(fragment);
	}

	public void pushModalFragment(Fragment fragment, boolean animated) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (animated) {
			ft.setCustomAnimations(R.anim.bottom_translate, R.anim.top_translate);
		}

		ft.hide(historyFragments.get(historyFragments.size() - 1));
		ft.add(R.id.frame_container, fragment);
		// Unlike pushFragment this uses commit, which throws IllegalStateException if called after
		// the activity saved its state.
		ft.commit();
		historyFragments.add(fragment);

	}

	public void replaceFragment(Fragment fragment, boolean animated) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (animated) {
			ft.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
		}

		ft.add(R.id.frame_container, fragment);
		ft.commit();
		historyFragments.add(fragment);

		// Example: with the stack [A, B], replacing with C gives [A, B, C], then B is taken out,
		// leaving [A, C], and B leaves the container 700 ms later. With [A] the result is [C] and
		// A is removed.
		if (this.historyFragments != null && this.historyFragments.size() > 1) {
			// The replaced fragment leaves the history now; only its removal from the screen waits
			// 700 ms, so a push or back in between neither changes it nor goes back to it.
			final Fragment fragmentAfter = historyFragments.remove(historyFragments.size() - 2);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					removeFragment(fragmentAfter);
				}
			}, 700);
		}

	}

	public void backToFirst(boolean animated) {
		if (this instanceof PIMainActivity) {

			if (this.historyFragments.size() > 1) {

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (animated) {
					ft.setCustomAnimations(R.anim.left_translate_back,
							R.anim.right_translate_back);
				}

				// Counts down to index 1, removing every fragment above the root in one
				// transaction; the root is then shown and becomes the only entry, so [A, B, C]
				// ends as [A].
				for (int index = historyFragments.size() - 1; index > 0; index--) {
					Fragment f = historyFragments.get(index);
					ft.remove(f);
				}

				Fragment f = historyFragments.get(0);
				ft.show(f);
				this.historyFragments.clear();
				this.historyFragments.add(f);
				ft.commit();

				if (this.historyFragments.size() > 0) {
					historyFragments.get(this.historyFragments.size() - 1).onResume();
				}
			}
		}

		backNavbar();
	}

	public void pushFragmentAndRemoveOther(Fragment fragment, boolean animated) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (animated) {
			ft.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
		}

		ft.add(R.id.frame_container, fragment);
		ft.commit();
		historyFragments.add(fragment);

		final Handler handler = new Handler();

		// The pruning runs 700 ms later on the stack as it is then, keeping its first and last
		// entries and removing everything between. Example: pushing D onto [A, B, C] gives [A, B,
		// C, D] now and [A, D] once B and C are removed; the old top is not hidden, so it stays in
		// the container until then.
		if (historyFragments.size() > 1) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Fragment firstFragment = historyFragments.get(0);
					Fragment lastFragment = historyFragments.get(historyFragments.size() - 1);

					for (int index = 1; index <= historyFragments.size() - 1; index++) {
						if (index != historyFragments.size() - 1) {
							Fragment f = historyFragments.get(index);
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.remove(f);
							ft.commitAllowingStateLoss();
						}
					}
					historyFragments.clear();
					historyFragments.add(firstFragment);
					historyFragments.add(lastFragment);
				}
			}, 700);
		}
	}

	public void setFragment(Fragment fragment, boolean animated) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (animated) {
			ft.setCustomAnimations(R.anim.right_translate, R.anim.left_translate);
		}

		// replace drops every fragment in the container, so the stack is reset to this single
		// fragment.
		ft.replace(R.id.frame_container, fragment);
		ft.commitAllowingStateLoss();
		this.historyFragments.clear();
		this.historyFragments.add(fragment);

	}

	public void back(boolean animated) {
		// Example: with [A, B, C] it shows B, removes C and leaves [A, B]; with one entry or none
		// the activity finishes instead.
		if (this.historyFragments != null && this.historyFragments.size() > 1) {

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			if (animated) {
				ft.setCustomAnimations(R.anim.left_translate_back,
						R.anim.right_translate_back);
			}
			ft.show(this.historyFragments.get(this.historyFragments.size() - 2));
			ft.remove(this.historyFragments.get(this.historyFragments.size() - 1));
			this.historyFragments.remove(this.historyFragments.size() - 1);
			ft.commit();

			backNavbar();
		} else {
			finish();
		}
	}

	public void backNavbar() {
		// Calls onResume directly on the top fragment, outside the lifecycle the FragmentManager
		// drives; nothing happens on an empty stack.
		if (this.historyFragments.size() > 0) {
			historyFragments.get(this.historyFragments.size() - 1).onResume();
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change navigation here.
	 */
	public ArrayList<Fragment> getHistoryFragments() {
		return historyFragments;
	}

	/**
	 * Takes the caller's list as the stack itself; later pushes and backs modify that same list.
	 */
	public void setHistoryFragments(ArrayList<Fragment> historyFragment) {
		this.historyFragments = historyFragment;
	}

	public Fragment getCurrentFragment() {
		return this.historyFragments.size() > 0 ? this.historyFragments
				.get(this.historyFragments.size() - 1) : null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
