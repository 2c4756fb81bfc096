package net.solbeno.bamboouilib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.solbeno.bamboouilib.R;

/**
 * Material-design styled expandable floating action button menu. With at least 2 different
 * menu items set, the main fab expands into a menu of the other items.
 */
public class ExpandableFabMenu implements View.OnClickListener {

    private static final String TAG = ExpandableFabMenu.class.getSimpleName();
    private List<FabResource> mFabResourcesList;
    private CoordinatorLayout mCoordinatorLayout;
    private OnFabMenuItemClickListener mOnFabMenuItemClickListener;
    private FloatingActionButton mFloatingActionButton;
    private ObjectAnimator mFloatingActionButtonAnimator;
    private FrameLayout mFabLabelLayout;
    private TextView mFabLabel;
    private List<View> mFabMenuButtons = new ArrayList<>();
    private List<View> mFabMenuLabelLayouts = new ArrayList<>();
    private List<View> mFabMenuLabels = new ArrayList<>();
    private View mExpandedFabOverlay;
    private boolean mIsFabMenuExpanded;
    private boolean mIsFabMenuLocked;
    private Handler mHandler = new Handler();

    /**
     * Represents the menu item displayed by the FAB button
     */
    public static class FabResource {

        @DrawableRes
        public final int icon;

        @StringRes
        public final int label;

        @ColorRes
        public final int backgroundColor;

        @ColorRes
        public final int rippleColor;

        public FabResource(@DrawableRes int icon,
                           @StringRes int label,
                           @ColorRes int backgroundColor,
                           @ColorRes int rippleColor) {
            this.icon = icon;
            this.label = label;
            this.backgroundColor = backgroundColor;
            this.rippleColor = rippleColor;
        }
    }

    /**
     * Listener for handling clicks for all FAB menu items. Icon of the FAB menu item is returned
     * to represent the specific menu item.
     */
    public interface OnFabMenuItemClickListener {

        /**
         * Invoked when FAB menu item is clicked.
         *
         * @param iconRes icon of the FAB menu item
         */
        void onFabMenuItemClicked(@DrawableRes int iconRes);
    }

    /**
     * @param coordinatorLayout          {@link CoordinatorLayout} to which the FAB menu will be
     *                                   attached to.
     * @param floatingActionButton       {@link FloatingActionButton} which will be main button of the
     *                                   FAB menu. This will be strictly tied with the FAB menu, so make sure to not
     *                                   call any operational actions for this {@link FloatingActionButton} such as
     *                                   setOnClickListener, etc, outside the FAB menu as this might cause unexpected
     *                                   behavior.
     * @param fabResourcesList           {@link List} of resource objects representing the particular menu item.
     *                                   Where index 0 is the main menu item to be used for {@link FloatingActionButton}
     *                                   of the FAB menu.
     * @param onFabMenuItemClickListener Listener for handling clicks on the particular fab menu items.
     */
    public ExpandableFabMenu(CoordinatorLayout coordinatorLayout,
                             FloatingActionButton floatingActionButton,
                             List<FabResource> fabResourcesList,
                             OnFabMenuItemClickListener onFabMenuItemClickListener) {
        // Index 0 is the main item, so at least one is needed. A single item gives a menu that
        // never expands.
        if (fabResourcesList.size() == 0) {
            throw new IllegalArgumentException("ExpandableFabMenu must contain at least 1 item");
        }
        mCoordinatorLayout = coordinatorLayout;
        mFloatingActionButton = floatingActionButton;
        // The menu owns the main FAB's click listener; setting another one elsewhere replaces it.
        mFloatingActionButton.setOnClickListener(this);
        mFabResourcesList = fabResourcesList;
        mOnFabMenuItemClickListener = onFabMenuItemClickListener;
        mIsFabMenuLocked = false;
        initFabMenuViews();
    }

    @Override
    public void onClick(View view) {
        // Buttons and labels share the same index. Index 0 here is list item 1, because list item
        // 0 is the main FAB.
        int fabMenuItemIndex = getFabMenuItemIndex(view);

        if (fabMenuItemIndex >= 0) {
            // handle click on non-main FAB menu item
            // triggers onFabMenuItemClickListener callback with icon defined in fabResourcesList
            // at fabMenuItemIndex + 1
            FabResource fabResource = mFabResourcesList.get(fabMenuItemIndex + 1);
            mOnFabMenuItemClickListener.onFabMenuItemClicked(fabResource.icon);
        } else {
            // While expanded, a main FAB click reports item 0 and does not collapse; collapsing
            // goes through the overlay.
            if (mIsFabMenuExpanded) {
                FabResource fabResource = mFabResourcesList.get(0);
                mOnFabMenuItemClickListener.onFabMenuItemClicked(fabResource.icon);
                return;
            }

            // A locked menu reports item 0 instead of expanding.
            if (isFabMenuLocked()) {
                FabResource fabResource = mFabResourcesList.get(0);
                mOnFabMenuItemClickListener.onFabMenuItemClicked(fabResource.icon);
                return;
            }

            if (isFabMenuExpandable()) {
                // expand FAB menu
                expandFabMenu();
            }
        }
    }

    /**
     * Update icon of main FAB button based on number of menu items in the FAB menu. When
     * FAB menu contains more than one item, standardized "fab menu" icon will be set.
     */
    private void updateMainFabIcon() {
        // Skipped while the loading spinner runs, so the spinner icon is not replaced.
        if (isAnimationInProgress()) {
            return;
        }

        if (isFabMenuExpandable()) {
            mFloatingActionButton.setImageResource(R.drawable.fab_menu_set);
        } else {
            mFloatingActionButton.setImageResource(mFabResourcesList.get(0).icon);
        }
    }

    /**
     * Initialize FAB menu main button, menu items, menu labels and background overlay.
     */
    private void initFabMenuViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(mFloatingActionButton.getContext());

        // Full-size overlay that dims the screen while expanded; tapping it collapses the menu.
        mExpandedFabOverlay = new View(mFloatingActionButton.getContext());
        CoordinatorLayout.LayoutParams layoutParams =
                new CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        CoordinatorLayout.LayoutParams.MATCH_PARENT);
        mExpandedFabOverlay.setLayoutParams(layoutParams);
        mExpandedFabOverlay.setBackgroundResource(R.color.bambooUiFabMenuOverlay);
        mExpandedFabOverlay.setVisibility(View.GONE);
        mExpandedFabOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseFabMenu();
            }
        });
        mCoordinatorLayout.addView(mExpandedFabOverlay);

        // keep the main FAB above the overlay
        mCoordinatorLayout.bringChildToFront(mFloatingActionButton);

        // Inflated without attaching, so the parent supplies CoordinatorLayout.LayoutParams that
        // can be cast and anchored before addView.
        mFabLabelLayout = (FrameLayout) layoutInflater.inflate(R.layout.fab_menu_label,
                mCoordinatorLayout,
                false);
        mFabLabel = mFabLabelLayout.findViewById(R.id.fabMenuLabel);
        CoordinatorLayout.LayoutParams fabLabelLayoutParams =
                (CoordinatorLayout.LayoutParams) mFabLabelLayout.getLayoutParams();
        // The main FAB needs an id, or the label has nothing to anchor to.
        fabLabelLayoutParams.setAnchorId(mFloatingActionButton.getId());
        // getFabMenuItemIndex returns -1 for the main label, so a click on it acts like a click on
        // the main FAB.
        mFabLabel.setOnClickListener(this);
        mFabLabelLayout.setVisibility(View.GONE);
        mCoordinatorLayout.addView(mFabLabelLayout, fabLabelLayoutParams);

        // update icon of main FAB button
        updateMainFabIcon();

        // Each button anchors to the previous one, forming a chain that starts at the main FAB.
        View anchorView = mFloatingActionButton;
        // create all other FAB menu buttons
        for (int i = 1; i < mFabResourcesList.size(); i++) {
            // FAB
            FrameLayout fabMenuFabLayout =
                    (FrameLayout) layoutInflater.inflate(R.layout.fab_menu_fab,
                            mCoordinatorLayout,
                            false);

            CoordinatorLayout.LayoutParams fabMenuFabLayoutParams =
                    (CoordinatorLayout.LayoutParams) fabMenuFabLayout.getLayoutParams();
            fabMenuFabLayoutParams.setAnchorId(anchorView.getId());
            fabMenuFabLayout.setVisibility(View.GONE);

            // the id lets the next button and this button's label anchor to it
            fabMenuFabLayout.setId(i);

            fabMenuFabLayout.setOnClickListener(this);
            FabResource fabResource = mFabResourcesList.get(i);

            FloatingActionButton fabMenuFab = fabMenuFabLayout.findViewById(R.id.fabMenuFab);
            fabMenuFab.setImageResource(fabResource.icon);
            fabMenuFab.setRippleColor(ResourcesCompat
                    .getColor(fabMenuFab.getResources(), fabResource.rippleColor, null));
            fabMenuFab.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(
                    fabMenuFab.getResources(), fabResource.backgroundColor, null)));
            mCoordinatorLayout.addView(fabMenuFabLayout, fabMenuFabLayoutParams);
            mFabMenuButtons.add(fabMenuFabLayout);

            // Label
            FrameLayout fabMenuLabelLayout =
                    (FrameLayout) layoutInflater.inflate(R.layout.fab_menu_label,
                            mCoordinatorLayout,
                            false);

            CoordinatorLayout.LayoutParams fabMenuLabelLayoutParams =
                    (CoordinatorLayout.LayoutParams) fabMenuLabelLayout.getLayoutParams();
            fabMenuLabelLayoutParams.setAnchorId(fabMenuFabLayout.getId());
            fabMenuLabelLayout.setVisibility(View.GONE);

            TextView fabMenuLabel = fabMenuLabelLayout.findViewById(R.id.fabMenuLabel);
            fabMenuLabel.setOnClickListener(this);
            fabMenuLabel.setText(fabResource.label);
            // Raises the label so it casts a shadow like the buttons.
            ViewCompat.setElevation(fabMenuLabel, 4f);
            mCoordinatorLayout.addView(fabMenuLabelLayout, fabMenuLabelLayoutParams);
            mFabMenuLabelLayouts.add(fabMenuLabelLayout);
            mFabMenuLabels.add(fabMenuLabel);

            anchorView = fabMenuFabLayout;
        }
    }

    /**
     * Update right margin of main FAB menu label only when its current end margin is smaller
     * than width of main FAB button.
     */
    private void updateMainLabelMarginIfNeeded() {
        ViewGroup.MarginLayoutParams labelLayoutParams =
                (ViewGroup.MarginLayoutParams) mFabLabelLayout.getLayoutParams();
        // Before the first layout the FAB width is 0, so nothing changes. For a width of 56 with
        // margins of 16 and 16, the end margin becomes 88.
        if (MarginLayoutParamsCompat.getMarginEnd(labelLayoutParams)
                < mFloatingActionButton.getWidth()) {
            ViewGroup.MarginLayoutParams fabLayoutParams =
                    (ViewGroup.MarginLayoutParams) mFloatingActionButton.getLayoutParams();
            int margin = fabLayoutParams.leftMargin
                    + fabLayoutParams.rightMargin
                    + mFloatingActionButton.getWidth();
            // Both fields are set, so the value applies whether the layout uses left/right or
            // start/end margins.
            labelLayoutParams.rightMargin = margin;
            MarginLayoutParamsCompat.setMarginEnd(labelLayoutParams, margin);
        }
    }

    /**
     * @return {@code true} if FAB menu contains more items than only main FAB menu item;
     * {@code false} otherwise
     */
    public boolean isFabMenuExpandable() {
        return mFabResourcesList.size() > 1;
    }

    /**
     * @return {@code true} if the FAB menu is locked and cannot be expanded; {@code false} otherwise
     */
    public boolean isFabMenuLocked() {
        return mIsFabMenuLocked;
    }

    private void startFabLoadingAnimation() {
        // Disabled so clicks are ignored while loading.
        mFloatingActionButton.setEnabled(false);
        mFloatingActionButton.setImageResource(R.drawable.fab_menu_loading);
        // A spin still running from an earlier start is ended before it is replaced.
        if (mFloatingActionButtonAnimator != null) {
            mFloatingActionButtonAnimator.end();
        }
        mFloatingActionButtonAnimator =
                ObjectAnimator.ofFloat(mFloatingActionButton, "rotation", 0, 360);
        // Repeats until end() is called in stopFabLoadingAnimation; each turn takes 800 ms.
        mFloatingActionButtonAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mFloatingActionButtonAnimator.setDuration(800);
        mFloatingActionButtonAnimator.setInterpolator(new LinearInterpolator());
        mFloatingActionButtonAnimator.start();
    }

    private void stopFabLoadingAnimation() {
        if (mFloatingActionButtonAnimator != null) {
            // end() leaves the rotation at 360, which looks the same as 0.
            mFloatingActionButtonAnimator.end();
        }
        // Runs after end(), so isAnimationInProgress is false and the icon is restored.
        updateMainFabIcon();
        mFloatingActionButton.setEnabled(true);
    }

    private boolean isAnimationInProgress() {
        return (mFloatingActionButtonAnimator != null && mFloatingActionButtonAnimator.isRunning());
    }

    /**
     * @param menuItemView FAB menu item button or its label.
     * @return Index of the item among the non-main FAB menu items;
     * {@code -1} if the view is neither a FAB menu item button nor its label.
     */
    private int getFabMenuItemIndex(View menuItemView) {
        // Both lists are filled in the same loop, so an index from either one names the same item.
        int result = mFabMenuButtons.indexOf(menuItemView);
        if (result == -1) {
            result = mFabMenuLabels.indexOf(menuItemView);
        }
        return result;
    }

    /**
     * Expands the FAB menu if it is expandable, not locked and not yet expanded.
     */
    public void expandFabMenu() {
        if (isFabMenuLocked()) {
            return;
        }

        if (!isFabMenuExpandable()) {
            return;
        }

        if (mIsFabMenuExpanded) {
            return;
        }

        // A collapse fade still running is cancelled, and alpha is reset because it fades the
        // overlay to 0.
        mExpandedFabOverlay.animate().cancel();
        mExpandedFabOverlay.setVisibility(View.VISIBLE);
        mExpandedFabOverlay.setAlpha(1f);

        FabResource fabResource = mFabResourcesList.get(0);
        mFloatingActionButton.setImageResource(fabResource.icon);
        mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(
                mFloatingActionButton.getResources(), fabResource.backgroundColor, null)));

        mFabLabelLayout.setVisibility(View.VISIBLE);
        mFabLabelLayout.setAlpha(1f);
        mFabLabel.setText(fabResource.label);

        updateMainLabelMarginIfNeeded();

        for (View menuButton : mFabMenuButtons) {
            menuButton.setVisibility(View.VISIBLE);
            // Starts transparent so animateFabMenuExpansion can fade the items in.
            menuButton.setAlpha(0f);
        }
        for (View menuLabel : mFabMenuLabelLayouts) {
            menuLabel.setVisibility(View.VISIBLE);
            menuLabel.setAlpha(0f);
        }

        // Posted so the items made visible are laid out before their screen positions are read.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                animateFabMenuExpansion();
            }
        });
        // Set at once, so a repeated call returns before the posted animation runs.
        mIsFabMenuExpanded = true;
    }

    /**
     * Collapses the FAB menu if it is expandable and currently expanded.
     */
    public void collapseFabMenu() {
        if (!isFabMenuExpandable()) {
            return;
        }

        if (!mIsFabMenuExpanded) {
            return;
        }

        // The overlay is set to GONE on both cancel and end, so a stopped fade still hides it.
        mExpandedFabOverlay
                .animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                mExpandedFabOverlay.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mExpandedFabOverlay.setVisibility(View.GONE);
            }
        }).start();

        // Puts back the menu icon that expandFabMenu swapped for item 0's icon.
        updateMainFabIcon();
        mFabLabelLayout.setVisibility(View.GONE);
        for (View menuButton : mFabMenuButtons) {
            menuButton.setVisibility(View.GONE);
        }
        for (View menuLabel : mFabMenuLabelLayouts) {
            menuLabel.setVisibility(View.GONE);
        }

        mIsFabMenuExpanded = false;
    }

    /**
     * Each button is moved onto the previous button's position and then slides back to its own.
     * Example: main FAB at y=1000 and first button at y=840 gives diff 160. The first button
     * starts at 1000 and rises 160. The next button starts at 840.
     */
    private void animateFabMenuExpansion() {
        // calculate vertical alignment of FAB menu buttons
        int[] anchor = new int[2], child = new int[2];
        mFloatingActionButton.getLocationOnScreen(anchor);
        for (View menuButton : mFabMenuButtons) {
            menuButton.getLocationOnScreen(child);
            float diff = anchor[1] - child[1];
            // Any existing translation is kept, so the slide ends where the button already was.
            float tY = menuButton.getTranslationY();
            anchor[0] = child[0];
            anchor[1] = child[1];
            menuButton.setTranslationY(tY + diff);
            menuButton.animate().translationYBy(-diff).alpha(1f).setDuration(150).start();
        }
        for (View menuLabel : mFabMenuLabelLayouts) {
            menuLabel.animate().alpha(1f).setDuration(150).start();
        }
    }

    /**
     * Collapses the FAB menu and starts the loading animation of the main FAB
     * ({@link #startFabLoadingAnimation()}).
     */
    public void collapseAndStartMainFabAnimation() {
        // Collapsing first lets updateMainFabIcon run before the spinner makes it return early.
        collapseFabMenu();
        startFabLoadingAnimation();
    }

    /**
     * Stops the loading animation of the main FAB ({@link #stopFabLoadingAnimation()}) and
     * collapses the FAB menu.
     */
    public void collapseAndResetMainFab() {
        // Stopping first clears the spinner, so collapsing can update the icon.
        stopFabLoadingAnimation();
        collapseFabMenu();
    }
}
