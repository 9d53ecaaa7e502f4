/*
 * Shows the programmes of one date as guide rows and reports taps on recorded ones. setProgramList
 * replaces the adapter's copy, remembers the date and refreshes all rows. onBindViewHolder sets
 * each row's live marker and text colours from the programme's live, recorded, outdated and
 * upcoming flags. It also asks the listener for the selected id so it can highlight that row.
 * Because that id is read on every bind, the listener must report the new selection before the
 * adapter is refreshed, or the highlight shows the old row.
 */
package by.bn.tvmax.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.bn.tvmax.R;
import by.galnodex.tv.core.api.model.GetProgramsByDateProgram;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ProgramAdapterTv extends RecyclerView.Adapter<ProgramAdapterTv.ViewHolder> {

    /**
     * Date of the list now held. It is returned by getProgramDate and sent with every selection,
     * so the receiver knows which day the position belongs to.
     */
    private DateTime programDate;
    /**
     * Application context, used in binding only to resolve colours and drawables.
     */
    private Context mContext;
    private Activity activity;
    private final ProgramTvListener programTvListener;
    /**
     * Copy owned by the adapter. setProgramList clears and refills it, so later changes to the
     * caller's list do not reach the rows until setProgramList is called again.
     */
    private final List<GetProgramsByDateProgram> programs = new ArrayList<>();

    /**
     * selectProgram receives taps on recorded rows. selectedProgramID is read on every bind, and
     * when a listener is set it must not return null, because the result is unboxed with
     * longValue.
     */
    public interface ProgramTvListener{
        void selectProgram(List<GetProgramsByDateProgram> programs, GetProgramsByDateProgram program, int position, DateTime currentProgramDate);
        Long selectedProgramID();
    }

    /**
     * Caches the row's subviews. reddot and program_live_badge are always shown or hidden together
     * as the live marker.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView program_time;
        public TextView program_live_badge;
        public TextView program_name;
        public TextView program_description;
        public TextView reddot;
        public LinearLayout programItem;

        public ViewHolder(View view) {
            super(view);
            program_time = (TextView) view.findViewById(R.id.program_time);
            program_live_badge = (TextView) view.findViewById(R.id.program_live_badge);
            program_name = (TextView) view.findViewById(R.id.program_name);
            program_description = (TextView) view.findViewById(R.id.program_description);
            programItem = (LinearLayout) view.findViewById(R.id.program_item);
            reddot = (TextView) view.findViewById(R.id.reddot);
        }

    }

    public DateTime getProgramDate() {
        return programDate;
    }

    /**
     * A null list leaves the adapter empty, so getItemCount returns 0, but the date is still
     * stored and all rows are refreshed.
     */
    public void setProgramList(List<GetProgramsByDateProgram> programList, DateTime date) {
        this.programDate = date;
        programs.clear();
        if (programList != null) {
            programs.addAll(programList);
        }
        notifyDataSetChanged();
    }

    public ProgramAdapterTv(Activity activity, ProgramTvListener programTvListener) {
        this.programTvListener = programTvListener;
        this.mContext = activity.getApplicationContext();
        this.activity = activity;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_tv_epg, parent, false);
        return new ViewHolder(v);
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GetProgramsByDateProgram program = programs.get(position);
        holder.program_time.setText(program.getStartTime());


        // Both branches set visibility because holders are recycled. Without the else branch, a
        // row reused from a live programme would keep its badge.
        if (program.isLive()){
            holder.reddot.setVisibility(View.VISIBLE);
            holder.program_live_badge.setVisibility(View.VISIBLE);
        } else {
            holder.reddot.setVisibility(View.GONE);
            holder.program_live_badge.setVisibility(View.GONE);
        }

        if (program.willBeShown()) {
            holder.program_name.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
        }

        // Name colour is chosen in order. Recorded, outdated and not live gives tvmaxBright.
        // Otherwise, recorded and not upcoming gives white. Anything else, including every
        // unrecorded programme, gives grey. For example, a recorded programme that is live fails
        // the first test and is shown white.
        holder.program_name.setText(program.name);
        if (program.isRecorded() && program.isOutdated()&&!program.isLive()) {
            holder.program_name.setTextColor(ContextCompat.getColor(mContext, R.color.tvmaxBright));
        } else if (!program.willBeShown() && program.isRecorded()) {
            holder.program_name.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        } else {
            holder.program_name.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
        }

        // Description colour depends only on whether the programme is upcoming: grey if so, white
        // otherwise. Recording state plays no part.
        holder.program_description.setText(program.description);
        if (program.willBeShown()) {
            holder.program_description.setTextColor(ContextCompat.getColor(mContext, R.color.colorGreyLight));
        } else {
            holder.program_description.setTextColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        // The handler keeps the programme and the position from bind time. Taps on unrecorded rows
        // do nothing.
        holder.programItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program.isRecorded() &&programTvListener!=null) {
                    programTvListener.selectProgram(programs, program, position, programDate);
                }
            }
        });


        // The row whose id matches gets a flat translucent colour. Every other row gets the item
        // drawable back, which also clears a highlight left on a recycled holder. With no listener
        // the background is not touched.
        if (programTvListener!=null){
            if (programTvListener.selectedProgramID().longValue() == program.id){
                holder.programItem.setBackgroundColor(ContextCompat.getColor(mContext,R.color.tvmaxLightTransparent));
             } else {
                holder.programItem.setBackground(ContextCompat.getDrawable(mContext,R.drawable.tv_main_recycler_item_background));
            }
        }
    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return programs.size();
    }

}
