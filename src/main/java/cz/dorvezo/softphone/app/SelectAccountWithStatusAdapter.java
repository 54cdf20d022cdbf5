/*
 * Shows one row per account id with the account name, a registration-status line, voicemail
 * counts, a DND/auto indicator and a status-colored oval border, and highlights the default
 * account. updateData replaces the list and triggers a redraw. getView reuses recycled rows
 * through a holder stored in the view tag, and reads live state from the registration, network and
 * GUI-context singletons on each bind. setRegistrationState colors the border and name, either
 * with a fixed color or with a single shared pulsing animator.
 */
package cz.dorvezo.softphone.app;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.RegistrationState;
import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.libsoftphone.network.Network;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.util.Utils;
import cz.dorvezo.softphone.widget.DndAutoView;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.util.AccountUtil;
import cz.dorvezo.util.Units;
import cz.dorvezo.widget.NoThemeAppCompatTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class SelectAccountWithStatusAdapter extends BaseAdapter {

    /**
     * One animator is shared by every row, so starting a new pulse, or binding a row with a fixed
     * color, ends whichever animation was running before.
     */
    private ValueAnimator mValueAnimator;

    /**
     * Cached child views of one row, created once when a row is inflated and stored as its tag so
     * recycled rows skip findViewById.
     */
    public static class SelectAccountViewHolder {
        public NoThemeAppCompatTextView mAccount;
        public ViewGroup mAccountLayout;
        public TextView mState;
        public TextView mVoicemail;
        public DndAutoView mDndAutoView;
    }

    private final List<String> mAccounts;

    private final LayoutInflater mLayoutInflater;

    public SelectAccountWithStatusAdapter(LayoutInflater layoutInflater) {
        mAccounts = new ArrayList<>();
        mLayoutInflater = layoutInflater;
    }

    /**
     * The list is copied, so later changes to the caller's list do not reach the adapter until
     * updateData is called again.
     */
    public void updateData(List<String> accounts) {
        mAccounts.clear();
        mAccounts.addAll(accounts);
        notifyDataSetChanged();
    }

    public List<String> getData() {
        return Collections.unmodifiableList(mAccounts);
    }

    @Override
    public int getCount() {
        return mAccounts.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectAccountViewHolder accountViewHolder;
        // Without a recycled view a row is inflated and its holder is built; otherwise the holder
        // comes back from the tag, so every field below must be reset on each bind.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.select_account_with_status_item, parent, false);
            accountViewHolder = new SelectAccountViewHolder();
            accountViewHolder.mAccount = convertView.findViewById(R.id.tvSelectAccountView);
            accountViewHolder.mAccountLayout = convertView.findViewById(R.id.account_oval);
            accountViewHolder.mState = convertView.findViewById(R.id.state);
            accountViewHolder.mVoicemail = convertView.findViewById(R.id.voicemail);
            accountViewHolder.mDndAutoView = convertView.findViewById(R.id.dnd_auto_view);
            convertView.setTag(accountViewHolder);
        } else {
            accountViewHolder = (SelectAccountViewHolder) convertView.getTag();
        }

        String accountId = mAccounts.get(position);
        String defaultAccountId = Instance.Registration.getDefaultAccountId();
        Voicemail.Record voicemailRecord = Instance.Registration.getVoicemail(accountId);
        // A missing voicemail record counts as zero new and zero old messages; the row then hides
        // the voicemail line.
        int voicemailCountNew = (voicemailRecord != null ? voicemailRecord.newMessages : 0);
        int voicemailCountOld = (voicemailRecord != null ? voicemailRecord.oldMessages : 0);

        Optional<String> accountName = AccountUtil.getAccountName(accountId);
        // An absent name clears the recycled view's previous text.
        accountViewHolder.mAccount.setText(accountName.orElse(""));

        accountViewHolder.mDndAutoView.checkForDndAndAuto(accountId);

        RegistrationState registrationState = Instance.Registration.getRegistrationState(accountId);
        String label = registrationState.getLabel();
        // The label priority is: no network, then the SSID or communication block for unregistered
        // accounts, then a forwarding label for registered accounts with forwarding, and otherwise
        // the registration state's own label.
        if (Instance.Network.get() == Network.None) {
            label = AndroidUtil.getResources().getString(R.string.alert_no_network);
        } else if (registrationState == RegistrationState.NotRegistered) {
            if (!SoftphoneGuiContext.instance().isCurrentWifiSSIDAllowed(accountId)) {
                label = AndroidUtil.getResources().getString(R.string.not_on_configure_ssid);
            } else if (!SoftphoneGuiContext.instance().isCommunicationAllowed(accountId)) {
                label = AndroidUtil.getResources().getString(R.string.network_not_allowed);
            }
        } else if (registrationState == RegistrationState.Registered && AccountUtil.isAccountForwardingEnabled(accountId)) {
            label = getAccountForwardingLabel(accountId);
        }
        accountViewHolder.mState.setText(label);

        accountViewHolder.mState.setTextColor(Theme.getColor("@toolbar").intValue());
        setRegistrationState(accountViewHolder.mAccountLayout, accountViewHolder.mAccount, registrationState, accountId);

        // Hiding the view in the else branch matters because a recycled row may still show another
        // account's counts.
        if (voicemailRecord != null) {
            String voicemailString = AndroidUtil.getResources().getString(R.string.voicemail_new_old, voicemailCountNew, voicemailCountOld);
            accountViewHolder.mVoicemail.setText(voicemailString);
            accountViewHolder.mVoicemail.setTextColor(Theme.getColor("@toolbar").intValue());
            accountViewHolder.mVoicemail.setVisibility(View.VISIBLE);
        } else {
            accountViewHolder.mVoicemail.setVisibility(View.GONE);
        }

        // Objects.equals handles a null default account id, and then no row is highlighted.
        boolean isDefaultAccount = Objects.equals(defaultAccountId, accountId);
        int backgroundColor = Theme.getColor("@toolbar_background");
        convertView.setBackgroundColor(isDefaultAccount ? getSelectedColorHighlight(backgroundColor): backgroundColor);

        return convertView;
    }

    /**
     * A single color from the state's color array is applied directly; two or more colors start a
     * reversing pulse between the first two.
     */
    public void setRegistrationState(final View layout, final TextView textView, RegistrationState registrationState, String accountId) {
        List<Integer> colorArray = Utils.getRegistrationStateColorArray(registrationState);
        if (colorArray.size() == 1) {
            if (mValueAnimator != null) {
                mValueAnimator.end();
                mValueAnimator = null;
            }
            int color = colorArray.get(0);
            // The error color applies in any registration state when the current Wi-Fi SSID or
            // communication is not allowed, though getView changes the label text only for
            // unregistered accounts.
            if (!TextUtils.isEmpty(accountId)
                    && (!SoftphoneGuiContext.instance().isCurrentWifiSSIDAllowed(accountId)
                    || !SoftphoneGuiContext.instance().isCommunicationAllowed(accountId))) {
                color = Theme.getColorInt("@status_error");
            }
            // This check runs after the error check, so a registered account with forwarding gets
            // the forwarding color even when the SSID is disallowed.
            if (registrationState == RegistrationState.Registered && AccountUtil.isAccountForwardingEnabled(accountId)) {
                color = Theme.getColorInt("@status_forwarding");
            }
            ((GradientDrawable) layout.getBackground()).setStroke(Units.dp(1), color);
            textView.setTextColor(color);
        } else {
            // The old animator is ended but not cleared here, because a new one replaces it on the
            // next line.
            if (mValueAnimator != null) {
                mValueAnimator.end();
            }
            mValueAnimator = new ValueAnimator();
            mValueAnimator.setIntValues(colorArray.get(0), colorArray.get(1));
            mValueAnimator.setEvaluator(new ArgbEvaluator());
            mValueAnimator.addUpdateListener(valueAnimator -> {
                Integer color = (Integer) valueAnimator.getAnimatedValue();
                ((GradientDrawable) layout.getBackground()).setStroke(Units.dp(1), color);
                textView.setTextColor(color);
            });
            // Reverse mode with infinite repeats runs the first color to the second in 600 ms,
            // then back, without end until another bind ends it.
            mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mValueAnimator.setDuration(600);
            mValueAnimator.start();
        }
    }

    /**
     * Any generic forwarding flag, or more than one enabled type, gives the general label. For
     * example, {"forwardingBusyEnabled"} yields the busy label, but adding
     * "forwardingNoAnswerEnabled" makes the size 2 and yields the general one.
     */
    private String getAccountForwardingLabel(String accountId) {
        Set<String> enabledForwardingTypes = AccountUtil.getAccountForwardingEnabled(accountId);
        if (enabledForwardingTypes.contains("forwardingEnabled")
                || enabledForwardingTypes.size() > 1) {
            return AndroidUtil.getResources().getString(R.string.account_forwarding);
        }
        if (enabledForwardingTypes.contains("forwardingNoAnswerEnabled")
                || enabledForwardingTypes.contains("broadsoft.callForwardingNoAnswerNumber")) {
            return AndroidUtil.getResources().getString(R.string.account_forwarding_no_answer);
        }
        if (enabledForwardingTypes.contains("forwardingBusyEnabled")
                || enabledForwardingTypes.contains("broadsoft.callForwardingBusyNumber")) {
            return AndroidUtil.getResources().getString(R.string.account_forwarding_busy);
        }
        if (enabledForwardingTypes.contains("broadsoft.callForwardingNotReachableNumber")) {
            return AndroidUtil.getResources().getString(R.string.account_forwarding_when_not_reachable);
        }

        // An empty set, or a single type not listed above, leaves the status line blank.
        return "";
    }

    /**
     * Shifts the HSL lightness of the toolbar background by 0.25 toward the middle, so the default
     * account's row stands out on both light and dark themes.
     */
    private int getSelectedColorHighlight(int toolbarBackgroundColor) {
        float[] hslArray = new float[3];
        ColorUtils.colorToHSL(toolbarBackgroundColor, hslArray);

        float lightness = hslArray[2];
        // Light backgrounds use a lower threshold, so most of them are darkened; dark ones use a
        // higher threshold, so most of them are lightened.
        float threshold = ColorUtils.calculateLuminance(toolbarBackgroundColor) >= 0.5 ? 0.4f : 0.6f;
        // Dark example: lightness 0.2 with luminance under 0.5 gives threshold 0.6, and 0.2
        // becomes 0.45. Light example: lightness 0.9 with luminance 0.5 or more gives threshold
        // 0.4, and 0.9 becomes 0.65.
        hslArray[2] = lightness >= threshold ? lightness - 0.25f : lightness + 0.25f;

        return ColorUtils.HSLToColor(hslArray);
    }

}
