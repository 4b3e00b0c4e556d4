/*
 * Builds one radio button per forwarding rule in CallForwardConfig, checks the one stored as
 * selected, and on the button writes the checked index back, which saves it at once. The same
 * fragment serves first start and settings: the ARGS_BUNDLE argument only decides which host
 * callback runs afterwards.
 */
package com.fenberia.callforwarder.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenberia.baseapplib.model_view.BaseViewModel;
import com.fenberia.baseapplib.ui.BaseFragment;
import com.fenberia.baseapplib.util.Logger;
import com.fenberia.callforwarder.Application;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.core.CallForwardConfig;
import com.fenberia.callforwarder.core.Core;

/**
 * Start screen, and settings when opened with ARGS_BUNDLE 105: the user chooses the forwarding
 * rule; the button stores the choice and leaves through the host.
 */
public class FragmentStart extends BaseFragment<BaseViewModel, FragmentStart.Callback> {

    @BindView(R.id.rgRulesId) public RadioGroup rulesGroup;
    @BindView(R.id.btnStartId) public Button btnStart;

    private CallForwardConfig getConfig() {
        return ((Core) Application.getInstance().getCore()).getDivertConfigList();
    }

    private boolean isSettings() {
        // Missing arguments or any other value mean the first-start flow.
        return getArguments() != null && getArguments().getInt("ARGS_BUNDLE") == 105;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        CallForwardConfig config = getConfig();
        // Buttons are added in rule order, so a button's child index equals its rule index as long
        // as rulesGroup holds no other children.
        for (int i = 0; i < config.getRules().size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // A generated id lets check() and getCheckedRadioButtonId address each dynamic button.
            button.setId(View.generateViewId());
            button.setText(config.getRules().get(i).label);
            rulesGroup.addView(button);
            // A stored index of -1 or out of range checks nothing.
            if (i == config.getSelectedIndex()) {
                rulesGroup.check(button.getId());
            }
        }
        return view;
    }

    @OnClick(R.id.btnStartId)
    void onBtnStartClicked() {
        // With nothing checked the id is -1, findViewById returns null and indexOfChild gives -1,
        // which stores no rule.
        int index = rulesGroup.indexOfChild(rulesGroup.findViewById(rulesGroup.getCheckedRadioButtonId()));
        Logger.logDebug(logTag, "onBtnStartClicked: " + index);
        getConfig().setSelectedIndex(index);

        if (isSettings()) {
            getHostListener().onBackWithSettings();
        } else {
            getHostListener().onSubmit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_start;
    }

    public interface Callback extends BaseFragment.Host {
        void onSubmit();

        void onBackWithSettings();
    }
}
