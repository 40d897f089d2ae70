// Stand-in for the address selector's AddressSelector (stubs/): a view that lists provinces, then cities, counties and streets from the AddressProvider, and reports the pick; only the members the app calls.
package chihane.jdaddressselector;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import java.util.ArrayList;
import java.util.List;

public class AddressSelector {
    private final Context context;
    private final LinearLayout view;
    private final LinearLayout tabs;
    private final ProgressBar progress;
    private final ListView list;
    private AddressProvider provider;
    private OnAddressSelectedListener listener;
    /** What was picked at each level (province, city, county, street), and each level's list. */
    private final Object[] chosen = new Object[4];
    private final List<?>[] lists = new List<?>[4];
    private int level;
    private int request;

    public AddressSelector(Context context) {
        this.context = context;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xffffffff);
        tabs = new LinearLayout(context);
        tabs.setPadding(pad, pad, pad, pad);
        view.addView(tabs);
        FrameLayout body = new FrameLayout(context);
        list = new ListView(context);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) { pick(position); }
        });
        body.addView(list);
        progress = new ProgressBar(context);
        body.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public View getView() { return view; }

    /** Starts by asking the provider for the provinces. */
    public void setAddressProvider(AddressProvider provider) {
        this.provider = provider;
        load(0);
    }

    public OnAddressSelectedListener getOnAddressSelectedListener() { return listener; }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) { this.listener = listener; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void load(final int lvl) {
        for (int i = lvl; i < 4; i++) chosen[i] = null;
        level = lvl;
        final int token = ++request;
        list.setAdapter(null);
        progress.setVisibility(View.VISIBLE);
        showTabs();
        AddressProvider.AddressReceiver receiver = new AddressProvider.AddressReceiver() {
            @Override
            public void send(List data) {
                if (token == request) received(lvl, data);
            }
        };
        if (lvl == 0) provider.provideProvinces(receiver);
        else if (lvl == 1) provider.provideCitiesWith(((Province) chosen[0]).id, receiver);
        else if (lvl == 2) provider.provideCountiesWith(((City) chosen[1]).id, receiver);
        else provider.provideStreetsWith(((County) chosen[2]).id, receiver);
    }

    private void received(int lvl, List<?> data) {
        progress.setVisibility(View.GONE);
        if (data == null || data.isEmpty()) {
            if (lvl > 0) finish();
            return;
        }
        lists[lvl] = data;
        showList(lvl);
    }

    private void showList(int lvl) {
        level = lvl;
        List<String> names = new ArrayList<>();
        for (Object o : lists[lvl]) names.add(name(o));
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        showTabs();
    }

    private void pick(int position) {
        chosen[level] = lists[level].get(position);
        if (level == 3) finish();
        else load(level + 1);
    }

    private void finish() {
        if (listener != null) {
            listener.onAddressSelected((Province) chosen[0], (City) chosen[1], (County) chosen[2], (Street) chosen[3]);
        }
    }

    /** One tab per level picked so far (tap to pick that level again), then "请选择". */
    private void showTabs() {
        tabs.removeAllViews();
        for (int i = 0; i < level; i++) {
            TextView tab = tab(name(chosen[i]), 0xff333333);
            final int lvl = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    request++; // drops any answer still on its way
                    progress.setVisibility(View.GONE);
                    for (int j = lvl; j < 4; j++) chosen[j] = null;
                    showList(lvl);
                }
            });
        }
        tab("请选择", 0xffe92436);
    }

    private TextView tab(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setPadding(0, 0, (int) (16 * context.getResources().getDisplayMetrics().density), 0);
        tabs.addView(tv);
        return tv;
    }

    private static String name(Object o) {
        if (o instanceof Province) return ((Province) o).name;
        if (o instanceof City) return ((City) o).name;
        if (o instanceof County) return ((County) o).name;
        return ((Street) o).name;
    }
}
