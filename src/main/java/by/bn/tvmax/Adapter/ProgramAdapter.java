/*
 * Lists the programmes of one date in a RecyclerView, with start time, live badge, name and
 * description, and colors the text by whether a programme is recorded, finished or still to come.
 * The owning fragment supplies the highlighted programme id through IProgramIDListener. Taps on
 * recorded programmes go to the fragment's activity through IProgramAdapterListener, together with
 * the whole list, the position and the date given to the constructor.
 */
package by.bn.tvmax.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.bn.tvmax.iface.IProgramAdapterListener;
import by.bn.tvmax.iface.IProgramIDListener;
import by.galnodex.tv.core.api.model.GetProgramsByDateProgram;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ViewHolder> {

    private Context mContext;
    private Activity activity;
    private Fragment fragment;
    private DateTime programDate;
    private final List<GetProgramsByDateProgram> programs = new ArrayList<>();

    public ProgramAdapter(Context context, Fragment fragment, DateTime date) {
        this.programDate = date;
        mContext = context;
        this.fragment = fragment;
    }

    /**
     * Refreshes the activity field from the fragment on every call and returns that activity as
     * the listener, or null when it does not implement the interface.
     */
    private IProgramAdapterListener getProgramAdapterListener() {
        activity = fragment.getActivity();
        return (activity instanceof IProgramAdapterListener) ? (IProgramAdapterListener) activity : null;
    }

    private IProgramIDListener getProgramIDListener() {
        return (fragment instanceof IProgramIDListener) ? (IProgramIDListener) fragment : null;
    }

    /**
     * Copies into the adapter-owned list, where null leaves it empty. This same list object is
     * later handed to selectProgram, so it holds the items from the latest call.
     */
    public void setProgramList(List<GetProgramsByDateProgram> programs) {
        this.programs.clear();
        if (programs != null) {
            this.programs.addAll(programs);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public ProgramAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mobile_epg, parent, false);

        return new ProgramAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ProgramAdapter.ViewHolder holder, int position) {
        GetProgramsByDateProgram program = programs.get(position);

        IProgramAdapterListener programAdapterListener = getProgramAdapterListener();
        IProgramIDListener programIDListener = getProgramIDListener();

        holder.program_time.setText(program.getStartTime());

        // INVISIBLE rather than GONE keeps the badge's space in the layout for every row, live or
        // not.
        if (program.isLive()) {
            holder.program_live_badge.setVisibility(View.VISIBLE);
        } else {
            holder.program_live_badge.setVisibility(View.INVISIBLE);
        }

        if (program.willBeShown()) {
            holder.program_name.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
        }
        holder.program_name.setText(program.name);
        // This chain settles the final name color. A recorded, outdated programme that is not live
        // gets the bright color. Otherwise a recorded programme for which willBeShown is false
        // gets white, and anything else gets light grey.
        if (program.isRecorded() && program.isOutdated() && !program.isLive()) {
            holder.program_name.setTextColor(ContextCompat.getColor(mContext, R.color.tvmaxBright));
        } else if (!program.willBeShown() && program.isRecorded()) {
            holder.program_name.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        } else {
            holder.program_name.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
        }

        holder.program_description.setText(program.description);
        // Description color follows willBeShown alone: light grey when it is true, white
        // otherwise.
        if (program.willBeShown()) {
            holder.program_description.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
        } else {
            holder.program_description.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }

        // Only recorded programmes react to a tap, and the listener used is the one found at bind
        // time, which may be null.
        holder.programItem.setOnClickListener(view -> {
            if (program.isRecorded()) {
                if (programAdapterListener != null) {
                    programAdapterListener.selectProgram(programs, program, position, programDate);
                }
            }
        });

        // The highlight is applied only when the fragment provides a selected id. A matching id
        // gets the aqua background and every other row the dark one, so a row rebound after the
        // selection changes loses its old highlight.
        if (programIDListener != null) {
            if (programIDListener.selectedProgramID().longValue() == program.id) {
                holder.programItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tvmaxAqua));
            } else {
                holder.programItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.tvmaxDark));
            }
        }

    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView program_time;
        public TextView program_live_badge;
        public TextView program_name;
        public TextView program_description;
        public LinearLayout programItem;

        public ViewHolder(View itemView) {
            super(itemView);
            program_time = itemView.findViewById(R.id.program_time);
            program_live_badge = itemView.findViewById(R.id.program_live_badge);
            program_name = itemView.findViewById(R.id.program_name);
            program_description = itemView.findViewById(R.id.program_description);
            programItem = itemView.findViewById(R.id.program_item);
        }
    }
}
