package com.fenberia.callforwarder.core;

import android.content.Context;
import android.text.TextUtils;

import com.fenberia.baseapplib.core.SharedPrefs;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.CallModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The call-forwarding rules the user can choose from (resource array divert_rules) and the chosen
 * one, stored in the shared preferences. No rule is chosen until the user picks one.
 */
public class CallForwardConfig extends SharedPrefs {

    /**
     * A rule's dial codes: the target number goes between activate.name and activate.number;
     * cancel.name followed by cancel.number turns forwarding off.
     */
    public static class DivertRule implements Serializable {
        public String label;
        public CallModels.Contact activate = new CallModels.Contact();
        public CallModels.Contact cancel = new CallModels.Contact();

        /**
         * config is "label|activate before|activate after|cancel before|cancel after".
         */
        DivertRule(String config) {
            String[] parts = config.split("\\|", -1);
            label = parts[0];
            activate.name = parts[1];
            activate.number = parts[2];
            cancel.name = parts[3];
            cancel.number = parts[4];
        }

        public DivertRule(DivertRule other) {
            this(other.toConfigString());
        }

        public String toConfigString() {
            return TextUtils.join("|", new String[]{label, activate.name, activate.number, cancel.name, cancel.number});
        }
    }

    private final List<DivertRule> rules = new ArrayList<>();
    private int selected = -1;

    public synchronized void loadRules(Context context) {
        super.load(context);
        rules.clear();
        for (String config : context.getResources().getStringArray(R.array.divert_rules)) {
            rules.add(new DivertRule(config));
        }
        selected = getPreferences().getInt("DIVERT_RULE", -1);
    }

    @Override
    public synchronized void save() {
        getEditor().putInt("DIVERT_RULE", selected);
        super.save();
    }

    public List<DivertRule> getRules() {
        return rules;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public void setSelectedIndex(int index) {
        selected = index;
        save();
    }

    /**
     * The chosen rule, or null when none is chosen.
     */
    public DivertRule getCurrentRule() {
        return (selected >= 0 && selected < rules.size()) ? rules.get(selected) : null;
    }
}
