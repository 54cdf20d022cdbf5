package cz.dorvezo.softphone.app;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.softphone.browser.jitsi.ConferencingUtil;
import cz.dorvezo.softphone.browser.linkupmessaging.LinkupMessagingUtil;
import cz.dorvezo.softphone.content.SoftphoneGuiContext;
import cz.dorvezo.softphone.message.MessageUtil;
import cz.dorvezo.util.Util;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * Ordered list of displayed tabs plus the tab to open first; parcelable so it survives being
 * passed between components.
 */
public class TabOrder implements Parcelable {
    private static final Log LOG = new Log(TabOrder.class);

    public static final Parcelable.Creator<TabOrder> CREATOR = new Parcelable.Creator<TabOrder>() {
        @Override
        public TabOrder createFromParcel(Parcel parcel) {
            // Read order must match writeToParcel: list first, then the initial tab.
            return new TabOrder(
                    parcel.readArrayList(Tab.class.getClassLoader()),
                    parcel.readParcelable(Tab.class.getClassLoader())
            );
        }

        @Override
        public TabOrder[] newArray(int i) {
            return new TabOrder[i];
        }
    };

    private List<Tab> mTabs;

    private final Tab mInitialTab;

    public TabOrder(List<Tab> tabs, Tab initialTab) {
        mTabs = tabs;
        mInitialTab = initialTab;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(mTabs);
        parcel.writeParcelable(mInitialTab, i);
    }

    /**
     * Build a new tab order.
     */
    public static TabOrder build(Context context) {
        var tabs = getTabs(context);
        return new TabOrder(tabs, getInitialTabFromKeys(tabs));
    }

    public static String getTabOrderValue() {
        SoftphoneGuiContext softphoneGuiContext = SoftphoneGuiContext.instance();
        String userTabOrder = softphoneGuiContext.userTabOrder.get();
        String tabOrder = softphoneGuiContext.tabOrder.get();
        // A user-chosen order replaces the configured one only when non-empty.
        return TextUtils.isEmpty(userTabOrder) ? tabOrder : userTabOrder;
    }

    private static List<Tab> getTabs(Context context) {
        return getTabs(context, getTabOrderValue());
    }

    /**
     * Get the actual tabs that will be displayed.
     *
     * @param context context
     * @param tabOrder comma-separated list of tab tags
     * @return list of tabs
     */
    private static List<Tab> getTabs(Context context, String tabOrder) {
        // Unknown tags and tabs that are switched off are dropped; duplicates in the string stay
        // duplicated.
        List<Tab> tabs = new LinkedList<>();

        String[] tagList = tabOrder.split(",");
        for (String tag : tagList) {
            Tab tab = Tab.from(tag);
            if (tab != null && shouldShowTab(context, tab)) {
                tabs.add(tab);
            }
        }

        // When more tabs fit than the screen allows, the user order is dropped in favour of each
        // tab's default order; the list is not trimmed here.
        if (tabs.size() > getMaxTabs()) {
            tabs.sort(Comparator.comparing(a -> a.defaultOrderPolicy.order));
        }

        return tabs;
    }

    public static int getMaxTabs() {
        // Integer division, so partial tab widths are discarded; e.g. 1080 px wide / 200 px tabs
        // gives 5.
        return AndroidUtil.getScreenWidth() / AndroidUtil.getDimension(R.dimen.tab_width);
    }

    private static boolean shouldShowTab(Context context, Tab tab) {
        // Only tags in the configured order may show, even if a user order names others. This is a
        // substring test, so a tag contained in another tag's text also passes.
        if (!SoftphoneGuiContext.instance().tabOrder.get().contains(tab.tag)) {
            return false;
        }

        switch (tab) {
            case CONTACTS:
                // Display the Contacts tab only if at least one source is configured.
                return Instance.Contacts.getSources().length > 0;
            case BROWSER:
                return (!TextUtils.isEmpty(SoftphoneGuiContext.instance().customTabUrl.get())
                        && !SoftphoneGuiContext.instance().externalBrowserTab.get()
                        && Util.isWebViewAvailable(context));
            case MESSAGES:
                return MessageUtil.shouldShowSmsTab();
            case LINKUP_MESSAGING:
                return LinkupMessagingUtil.isLinkupMessagingEnabled();
            case CONFERENCING:
                return ConferencingUtil.isEnabled(context);
            default:
                return true;
        }
    }

    public void updateTabOrder(Context context, String tabOrder) {
        this.mTabs = getTabs(context, tabOrder);
    }

    /**
     * If the desired tab cannot be displayed, fall back to showing the Keypad tab, and report an error.
     *
     * @param tabs list of displayed tabs
     * @return the tab matching the initial tab setting
     */
    @SuppressWarnings("ConstantConditions")
    public static Tab getInitialTabFromKeys(List<Tab> tabs) {
        // An initial-tab setting that names no known tab, or a known tab that is not displayed,
        // falls back to Keypad with an error log.
        Tab selectedTab = Tab.from(SoftphoneGuiContext.instance().initialTab.get());

        if (selectedTab == null) {
            LOG.error("Invalid or disabled initial tab: %s", SoftphoneGuiContext.instance().initialTab.get());
            return Tab.KEYPAD;
        }

        if (tabs.stream().anyMatch(tab -> tab == selectedTab)) {
            return selectedTab;
        } else {
            LOG.error("Invalid or disabled initial tab: %s", selectedTab.tag);
            return Tab.KEYPAD;
        }
    }

    /**
     * Get the desired initial tab.
     *
     * @return initial tab.
     */
    public Tab getInitialTab() {
        return mInitialTab;
    }

    /**
     * Get the tab number of the initial tab.
     *
     * @return initial tab number
     */
    public int getInitialTabPos() {
        return getTabPosition(mInitialTab);
    }

    public Tab tabForPosition(int position) {
        // Out-of-range positions give null instead of throwing.
        return (position < 0 || position >= mTabs.size()) ? null : mTabs.get(position);
    }

    /**
     * Return tab number given a specific tab, or -1 if the tab is not displayed.
     *
     * @param tab tab in question
     * @return tab number
     */
    public int getTabPosition(Tab tab) {
        return mTabs.indexOf(tab);
    }

    public Stream<Tab> stream() {
        return mTabs.stream();
    }

    public Tab findTabByTag(String value) {
        // Only the tab's tag is lowercased, so value must already be lowercase to match.
        return stream().filter(tab ->
                tab.tag.toLowerCase(Locale.ROOT).equals(value)
        ).findAny().orElse(null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TabOrder tabOrder = (TabOrder) o;

        return Objects.equals(mTabs, tabOrder.mTabs)
                && mInitialTab == tabOrder.mInitialTab;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mTabs, mInitialTab);
    }
}
