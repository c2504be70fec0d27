/*
 * Binds sidebar apps to icon-and-label rows, with a trailing add row when showPlus is set. Tapping
 * a row launches the app, or in addMode posts an AddEvent. A long press puts one row into delete
 * mode, which shows remove, up and down controls. Up and down swap neighbors in the backing list
 * and save the new order through SidebarApp. Icons and labels come from SidebarApp's maps keyed by
 * ResolveInfo. When enabled, an entry animation runs once per position.
 */
package mohammad.adib.sidebar2.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import mohammad.adib.sidebar2.R;
import mohammad.adib.sidebar2.event.AddEvent;
import mohammad.adib.sidebar2.event.DeleteEvent;
import mohammad.adib.sidebar2.fragment.AppDrawerDialog;
import mohammad.adib.sidebar2.utils.LimitListener;
import mohammad.adib.sidebar2.utils.SidebarApp;
import mohammad.adib.sidebar2.windows.Sidebar;

import org.greenrobot.eventbus.EventBus;

public class SidebarAdapter extends RecyclerView.Adapter<SidebarAdapter.ViewHolder> {
    private List<ResolveInfo> mDataset;
    private Context mContext;
    /**
     * When true, tapping a row posts an AddEvent and calls mListener instead of launching the app.
     */
    public boolean addMode;
    public boolean showLabels;
    /**
     * The single row currently in delete mode, matched with equals; null means no row is.
     */
    private ResolveInfo mDeleteItem;
    private View.OnClickListener mListener;
    private View.OnClickListener mAddListener;
    /**
     * Positions that have already run their entry animation. It is keyed by position, not by app,
     * so reordered rows do not animate again.
     */
    private HashSet<Integer> mAnimatedIndeces = new HashSet<>();
    public boolean allowDelete;
    public boolean showPlus;
    private LimitListener mLimitListener;

    public SidebarAdapter(Context context, List<ResolveInfo> dataset) {
        mDataset = dataset;
        mContext = context;
        showLabels = SidebarApp.getInstance().getShowLabels();
    }

    public void setLimitListener(LimitListener limitListener) {
        mLimitListener = limitListener;
    }

    /**
     * Removing before adding keeps each app once and moves it to the end: adding B to [A, B, C]
     * gives [A, C, B].
     */
    public void addData(ResolveInfo info) {
        mDataset.remove(info);
        mDataset.add(info);
    }

    public void removeData(ResolveInfo info) {
        mDataset.remove(info);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView x;
        public ImageView up;
        public ImageView down;
        public TextView label;
        public View view;

        public ViewHolder(View v) {
            super(v);
            this.image = v.findViewById(R.id.image);
            this.x = v.findViewById(R.id.x);
            this.up = v.findViewById(R.id.up);
            this.down = v.findViewById(R.id.down);
            this.label = v.findViewById(R.id.label);
            this.view = v;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item, viewGroup, false);
        return new ViewHolder(v);
    }

    public void setListener(View.OnClickListener listener) {
        mListener = listener;
    }

    public void setAddListener(View.OnClickListener addListener) {
        mAddListener = addListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        boolean deleting = false;
        // Positions at or past the data size can only be the add row, which exists only when
        // showPlus is set.
        if (position >= mDataset.size()) {
            holder.image.setBackgroundResource(SidebarApp.getInstance().isDarkMode() ? R.drawable.add_dark : R.drawable.add);
            holder.image.setImageDrawable(null);
            holder.label.setText(mContext.getString(R.string.add));
            holder.view.setOnClickListener(view -> {
                if (mAddListener != null || mContext instanceof AppCompatActivity) {
                    // getItemCount includes the add row. With N apps it returns N + 1, so adding
                    // is allowed while N + 1 is below LIMIT or the user is pro.
                    if (getItemCount() < SidebarApp.LIMIT || SidebarApp.getInstance().isPro()) {
                        if (mContext instanceof AppCompatActivity) {
                            // An activity context opens the app picker dialog directly; any other
                            // context relies on mAddListener.
                            new AppDrawerDialog().show(((AppCompatActivity) mContext).getSupportFragmentManager(), "");
                        } else {
                            if (mAddListener != null) {
                                mAddListener.onClick(view);
                            }
                        }
                    } else {
                        if(mLimitListener != null) {
                            mLimitListener.onLimitReached();
                        }
                    }
                }
            });
            // Holders are recycled from app rows, so the long-press handler and the delete
            // controls must be cleared here.
            holder.view.setOnLongClickListener(null);
            holder.x.setVisibility(View.GONE);
            holder.up.setVisibility(View.GONE);
            holder.down.setVisibility(View.GONE);
        } else {
            final ResolveInfo info = mDataset.get(position);
            deleting = mDeleteItem != null && mDeleteItem.equals(info);
            holder.image.setImageDrawable(SidebarApp.getInstance().mIcons.get(info));
            holder.image.setBackground(null);
            holder.label.setText(SidebarApp.getInstance().mLabels.get(info));
            // A final copy is needed for the lambda. A tap on a row in delete mode does nothing
            // unless addMode is on.
            final boolean deletingCopy = deleting;
            holder.view.setOnClickListener(view -> {
                if (addMode) {
                    EventBus.getDefault().post(new AddEvent(info));
                    if (mListener != null) {
                        mListener.onClick(view);
                    }
                } else {
                    if(!deletingCopy) {
                        SidebarApp.getInstance().launchApp(info);
                    }
                }
            });
            holder.x.setVisibility(deleting ? View.VISIBLE : View.GONE);
            // Up is hidden on the first row and down on the last, so the swaps in moveItemUpOrDown
            // stay within the list.
            holder.up.setVisibility(deleting && position > 0 ? View.VISIBLE : View.GONE);
            holder.down.setVisibility(deleting && position < mDataset.size() - 1 ? View.VISIBLE : View.GONE);
            // Clears delete mode, tells listeners about the removal, then removes the app locally
            // and refreshes.
            holder.x.setOnClickListener(v -> {
                mDeleteItem = null;
                EventBus.getDefault().post(new DeleteEvent(info));
                removeData(info);
                notifyDataSetChanged();
            });
            // The position is captured at bind time. notifyDataSetChanged after each swap rebinds
            // every row, so the captured positions stay current.
            holder.up.setOnClickListener(v -> moveItemUpOrDown(position, true));
            holder.down.setOnClickListener(v -> moveItemUpOrDown(position, false));
            holder.view.setOnLongClickListener(view -> {
                if (allowDelete) {
                    // A long press on any row clears delete mode if some row is already in it,
                    // even a different row; otherwise it selects this row.
                    mDeleteItem = mDeleteItem != null ? null : info;
                    notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }
            });

            if (SidebarApp.getInstance().shouldAnimate()) {
                if (!mAnimatedIndeces.contains(position)) {
                    // The delay value sets the animation's duration, growing 200 ms per position
                    // up to 1000: position 0 gives 0, 3 gives 600, and 5 or more gives 1000. The
                    // slide direction follows the sidebar's side.
                    int delay = Math.min(1000, position * 200);
                    Animation animation = AnimationUtils.loadAnimation(mContext, Sidebar.isLeft ? R.anim.sidebar_anim_left : R.anim.sidebar_anim_right);
                    animation.setDuration(delay);
                    animation.setInterpolator(new DecelerateInterpolator(3f));
                    holder.itemView.startAnimation(animation);
                    mAnimatedIndeces.add(position);
                }
            }
        }

        // Labels are white in dark or transparent mode and use text_dark otherwise; this applies
        // to the add row too.
        int textColor = R.color.white;
        if(!SidebarApp.getInstance().isDarkMode() && !SidebarApp.getInstance().isTransparentMode()){
            textColor = R.color.text_dark;
        }

        holder.label.setTextColor(mContext.getResources().getColor(textColor));
        holder.label.setVisibility(showLabels ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the row with its neighbor above or below, then saves the whole order and rebinds.
     */
    private void moveItemUpOrDown(int position, boolean up) {
        if(up){
            Collections.swap(mDataset, position - 1, position);
        } else {
            Collections.swap(mDataset, position, position + 1);
        }

        SidebarApp.getInstance().saveOrder(mDataset);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int plus = showPlus ? 1 : 0;
        return mDataset.size() + plus;
    }
}
