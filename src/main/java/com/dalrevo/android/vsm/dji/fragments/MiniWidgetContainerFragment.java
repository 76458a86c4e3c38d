/*
 * Hosts a mini widget fragment along with its collapse, switch and expand buttons. The visibility
 * setters store their flag first and apply it only when the views exist, and onCreateView applies
 * the stored flags, so they can be called before the view is created. Button clicks are forwarded
 * to the host activity, which must implement WithWidgetModelActivity; when it does not, or the
 * fragment is detached, the clicks do nothing.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.shared.widget.WithWidgetModelActivity;
import com.dalrevo.android.vsm.djishared.R;

public class MiniWidgetContainerFragment extends Fragment {
    private View controllButtons;
    private View expandMiniWidgetButton;
    private ViewGroup miniWidgetContainer;
    private ImageView switchBt;

    private boolean swapBtnShown = false;
    private boolean expandBtnShown = false;

    private boolean containerShown = false;

    /**
     * Stores the flag even without a view, so onCreateView can apply it later.
     */
    public void setSwapBtnShown(boolean swapBtnShown) {
        this.swapBtnShown = swapBtnShown;
        if (switchBt == null) {
            return;
        }
        switchBt.setVisibility(swapBtnShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mini_widget_container, container, false);

        ImageView collapseBt = view.findViewById(R.id.collapse_widget_button);
        miniWidgetContainer = view.findViewById(R.id.mini_widget_fragment_container);
        controllButtons = view.findViewById(R.id.controll_buttons);
        switchBt = view.findViewById(R.id.switch_widget_button);
        expandMiniWidgetButton = view.findViewById(R.id.expand_mini_widget_button);

        expandMiniWidgetButton.setOnClickListener(view1 -> onExpandMiniWidgetClick());

        collapseBt.setOnClickListener(view0 -> {
            onCollapseButtonClick();
        });
        switchBt.setOnClickListener(view0 -> {
            onMiniWidgetSwitchClick();
        });

        // Applies flags that were set before the view existed; until they are set, all these views
        // start hidden.
        switchBt.setVisibility(swapBtnShown ? View.VISIBLE : View.GONE);
        expandMiniWidgetButton.setVisibility(expandBtnShown ? View.VISIBLE : View.GONE);
        controllButtons.setVisibility(containerShown ? View.VISIBLE : View.GONE);
        miniWidgetContainer.setVisibility(containerShown ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Uses add rather than replace, so each call stacks one more fragment in the container.
     */
    public void setMiniWidgetFragment(Fragment fragment, FragmentManager fragmentManager) {
        fragmentManager.beginTransaction()
            .add(R.id.mini_widget_fragment_container, fragment)
            .commit();
    }

    public void setExpandButtonVisibility(boolean visible) {
        this.expandBtnShown = visible;
        if (expandMiniWidgetButton == null) {
            return;
        }
        expandMiniWidgetButton.setVisibility(expandBtnShown ? View.VISIBLE : View.GONE);
    }

    /**
     * The control buttons and the widget container are always shown or hidden together.
     */
    public void setContainerVisibility(boolean visible) {
        this.containerShown = visible;
        // Without views only the flag is kept, and onCreateView applies it.
        if (controllButtons == null) {
            return;
        }
        controllButtons.setVisibility(this.containerShown ? View.VISIBLE : View.GONE);
        if (miniWidgetContainer == null) {
            return;
        }
        miniWidgetContainer.setVisibility(this.containerShown ? View.VISIBLE : View.GONE);
    }

    private void onMiniWidgetSwitchClick() {
        WithWidgetModelActivity withWidgetModelActivity = getWithWidgetModelActivity();
        if (withWidgetModelActivity == null) {
            return;
        }
        withWidgetModelActivity.onMiniWidgetSwitchClick();
    }

    private void onCollapseButtonClick() {
        WithWidgetModelActivity withWidgetModelActivity = getWithWidgetModelActivity();
        if (withWidgetModelActivity == null) {
            return;
        }
        withWidgetModelActivity.onMiniWidgetCollapseClick();
    }

    private void onExpandMiniWidgetClick() {
        WithWidgetModelActivity withWidgetModelActivity = getWithWidgetModelActivity();
        if (withWidgetModelActivity == null) {
            return;
        }
        withWidgetModelActivity.onExpandMiniWidgetClick();
    }

    @Nullable
    protected WithWidgetModelActivity getWithWidgetModelActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (!(activity instanceof WithWidgetModelActivity)) {
            AppUtils.activityMustImplement(activity.getClass(), WithWidgetModelActivity.class);
            return null;
        }
        return (WithWidgetModelActivity) activity;
    }
}
