package mohammad.adib.sidebar2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mohammad.adib.sidebar2.R;
import mohammad.adib.sidebar2.adapter.SidebarAdapter;
import mohammad.adib.sidebar2.utils.SidebarApp;

/**
 * A dialog fragment that shows the app drawer
 *
 */
public class AppDrawerDialog extends DialogFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getChooser(inflater.inflate(R.layout.dialog_app_drawer, container, false),
                getActivity(), view -> dismiss());
    }

    /**
     * Returns a view that allows the user to choose an app from the drawer
     * @param root The root view
     * @param context The context
     * @param doOnAppClick Listener which is called when the user clicks an app
     * @return View
     */
    public static View getChooser(View root, Context context, View.OnClickListener doOnAppClick) {
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(context, 3));
        SidebarAdapter adapter = new SidebarAdapter(context, SidebarApp.getInstance().getInstalledApps());
        adapter.addMode = true;
        adapter.showLabels = true;
        list.setAdapter(adapter);
        adapter.setListener(doOnAppClick);
        int titleColor = context.getResources().getColor(SidebarApp.getInstance().isDarkMode() ? R.color.bg_dark : R.color.white);
        int contentColor = context.getResources().getColor(SidebarApp.getInstance().isDarkMode() ? R.color.sidebar_dark : R.color.off_white);
        root.findViewById(R.id.root).setBackgroundColor(contentColor);
        root.findViewById(R.id.title).setBackgroundColor(titleColor);
        return root;

    }
}
