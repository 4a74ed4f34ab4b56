/*
 * Renders one row per buddy from a FitnessAcceptedCloversGoalData response and lets the user send
 * that buddy a cheer. bindBuddy finds the buddy's WALK goal and turns its progress into a capped
 * percentage. That percentage picks one of three tiers (prod, encourage, celebrate), which sets
 * the status text, the button label and the bar color. Tapping the button opens a dialog whose
 * action comes from that label, and Send passes the goal id and type to sendCheer, which POSTs the
 * dialog's message through ApiClient. The dialog's views and the chosen type live in adapter
 * fields shared by every dialog, and sendCheer reads the message field, so it must run while that
 * dialog is the latest one opened.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvivel.commons.model.server.fitnessmodel.FitnessAcceptedCloversGoalData;

import java.util.HashMap;

import org.json.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class BuddiesGoalsAdapter extends RecyclerView.Adapter {

  /**
   * Tag set on every cheer request queued by sendCheer, so all of them are grouped under this
   * adapter's simple class name in the request queue.
   */
  private final String tag = BuddiesGoalsAdapter.class.getSimpleName();
  Context context;
  FitnessAcceptedCloversGoalData goalsData;
  /**
   * Point at the views of the most recently opened nudge dialog; each tap on a nudge button
   * overwrites them, and sendCheer reads messageInput from here.
   */
  TextView messageInput, title, sendButton;
  /**
   * Scratch value rewritten on every bind, so it only ever holds the percentage of the row bound
   * last.
   */
  private int percent = 0;
  /**
   * Set when a dialog opens to the short action string of its tier; sendCheer upper-cases it for
   * the request body.
   */
  String cheerType = null;
  /**
   * Read once, when the adapter is built, and sent as the user id header with every cheer.
   */
  private String userId =
      PreferenceUtils.getString(AppContext.getAppContext(), CloveCommonPreferenceKey.USER_ID, "");

  public BuddiesGoalsAdapter(Context context, FitnessAcceptedCloversGoalData goalsData) {
    this.context = context;
    this.goalsData = goalsData;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createBuddyHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindBuddy((BuddyViewHolder) holder, position);
  }

  /**
   * Returns 0 until data is set or while the buddy list is empty; otherwise one row per buddy.
   */
  @Override
  public int getItemCount() {
    int goalsSize = 0;
    if (goalsData != null) {
      if (goalsData.getData().getBuddiesGoals().size() > 0) {
        goalsSize = goalsData.getData().getBuddiesGoals().size();
      }
    }
    return goalsSize;
  }

  public BuddyViewHolder createBuddyHolder(ViewGroup parent, int viewType) {
    return new BuddyViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_buddies, parent,
            false));
  }

  /**
   * Fills one possibly recycled row for the buddy at position and wires its nudge button, storing
   * the position as the button's tag so the click handler reads the row it was bound for.
   */
  public void bindBuddy(final BuddyViewHolder holder, final int position) {
    // Hidden on every bind so a recycled row never keeps showing the overlay.
    holder.container.setVisibility(View.GONE);
    holder.nudgeButton.setTag(position);

    holder.buddyName.setText(goalsData.getData().getBuddiesGoals().get(position).getBuddy().getName());
    FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean walkGoal = null;

    // the last goal of type WALK is used
    for (FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean goal : goalsData.getData()
        .getBuddiesGoals()
        .get(position)
        .getGoals()) {
      // Matching ignores case, and if several goals are WALK the later one overwrites the earlier.
      if (goal.getType().equalsIgnoreCase("WALK")) walkGoal = goal;
    }

    holder.walkGoalText.setText(String.format(context.getResources().getString(R.string.goal_text),
        walkGoal.getProgress()));

    // While the target is not reached this shows e.g. "3200 of 8000"; at or above the target it
    // shows the achieved text instead.
    if (walkGoal.getTarget() - walkGoal.getProgress() > 0) {
      holder.progressText.setText(walkGoal.getProgress() + " of " + String.valueOf(walkGoal.getTarget()));
    } else {
      holder.progressText.setText(R.string.achieved_text);
    }

    holder.progressBar.setMax(walkGoal.getTarget());
    holder.progressBar.setProgress(walkGoal.getProgress());
    String firstName = goalsData.getData().getBuddiesGoals().get(position).getBuddy().getName().split(" ")[0];

    // Float division keeps the fraction: 4500 of 6000 gives 0.75 * 100 = 75, where integer
    // division would give 0. Progress past the target, e.g. 7000 of 5000 = 140, is capped to 100
    // below.
    percent = (int) (((float) walkGoal.getProgress() / (float) walkGoal.getTarget()) * 100);
    if (percent > 100) percent = 100;

    String formattedPercentString = String.valueOf(percent) + "%";
    holder.percentText.setText(
        String.format(context.getString(R.string.percent_text), formattedPercentString));

    // Tiers: 0–50 is prod with a yellow bar, above 85 is celebrate with green, 51–85 is encourage
    // with orange; the 75 from the example above lands in encourage. The label set here later
    // decides the dialog's action.
    if (percent <= 50) {
      holder.statusMessage.setText(
          String.format(context.getResources().getString(R.string.prod), firstName));
      holder.actionLabel.setText(context.getString(R.string.prod_short).toUpperCase());
      holder.progressBar.setProgressDrawable(
          context.getResources().getDrawable(R.drawable.progress_bar_yellow));
    } else if (percent > 85) {
      holder.statusMessage.setText(
          String.format(context.getResources().getString(R.string.celebrate), firstName));
      holder.actionLabel.setText(context.getString(R.string.celebrate_short));
      holder.progressBar.setProgressDrawable(
          context.getResources().getDrawable(R.drawable.progress_bar_green));
    } else {
      holder.statusMessage.setText(
          String.format(context.getResources().getString(R.string.encourage), firstName));
      holder.actionLabel.setText(context.getString(R.string.encourage_short).toUpperCase());
      holder.progressBar.setProgressDrawable(
          context.getResources().getDrawable(R.drawable.progress_bar_orange));
    }

    String imageUrl = goalsData.getData().getBuddiesGoals().get(position).getBuddy().getImageUrl();
    // Clears the previous buddy's avatar at once, since the row may be recycled and the new bitmap
    // arrives later.
    holder.avatar.setImageDrawable(null);
    SimpleTarget<Bitmap> avatarTarget = new SimpleTarget<Bitmap>() {
      @Override
      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
        // Drops a bitmap that arrives after this row was rebound: the view's tag then holds a
        // newer target, so a late load for another buddy cannot overwrite the current avatar.
        if (holder.avatar.getTag(R.id.profile_image_view) != this) return;
        Bitmap croppedBitmap = AppUtils.cropToCircle(resource);
        holder.avatar.setImageBitmap(croppedBitmap);
      }
    };
    holder.avatar.setTag(R.id.profile_image_view, avatarTarget);
    ImageLoader.loadBitmap(context, imageUrl, avatarTarget);

    holder.nudgeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the position stored in the tag at bind time; this local shadows the bound position
        // parameter.
        int position = (int) v.getTag();
        FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.BuddyBean cheerBuddy =
            goalsData.getData().getBuddiesGoals().get(position).getBuddy();
        final Dialog dialog = new Dialog(context);
        dialog.getWindow()
            .setBackgroundDrawableResource(net.veltalio.lib.R.color.transparent_background);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_nudge);
        // Opens the soft keyboard with the dialog so the prefilled message can be edited right
        // away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setTitle("");

        final TextView counter = (TextView) dialog.findViewById(R.id.tv_coutdown_value);

        TextView tvClose = (TextView) dialog.findViewById(R.id.tv_cancel_nudge);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.iv_nudge_close);
        // Only the close icon logs an analytics event; the cancel text below just dismisses.
        ivClose.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
            AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                .setScreenName(ScreenName.nudge_dialog.toString())
                .setUiElementName(ButtonName.close_button.toString())
                .setDescription(UiAction.close_nudge_dialog.toString()));
          }
        });
        dialog.setCancelable(true);
        // Back press can close the dialog but a tap outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        tvClose.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            dialog.dismiss();
          }
        });
        title = (TextView) dialog.findViewById(R.id.tv_nudge_heading);
        messageInput = (EditText) dialog.findViewById(R.id.edit_nudge_text);

        TextView nudge_reset = (TextView) dialog.findViewById(R.id.tv_clear_text);
        nudge_reset.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            messageInput.setText("");
          }
        });

        ImageView nudge_image = (ImageView) dialog.findViewById(R.id.iv_nudge_icon);

        // Only the first space-separated word of the row's label is compared, ignoring case, so
        // the upper-casing in bindBuddy does not change the outcome; a label matching neither prod
        // nor encourage falls through to celebrate.
        String[] arrAction = holder.actionLabel.getText().toString().split(" ");

        if (arrAction[0].equalsIgnoreCase(context.getResources().getString(R.string.prod_short))) {
          messageInput.setText(String.format(context.getResources().getString(R.string.prod_msg),
              cheerBuddy.getName()));
          cheerType = context.getResources().getString(R.string.prod_short);
          nudge_image.setImageResource(R.drawable.nudge);
        } else if (arrAction[0].equalsIgnoreCase(context.getResources().getString(R.string.encourage_short))) {
          messageInput.setText(String.format(context.getResources().getString(R.string.encourage_msg),
              cheerBuddy.getName()));
          cheerType = context.getResources().getString(R.string.encourage_short);
          nudge_image.setImageResource(R.drawable.nudge);
        } else {
          messageInput.setText(String.format(context.getResources().getString(R.string.celebrate_msg),
              cheerBuddy.getName()));
          cheerType = context.getResources().getString(R.string.celebrate_short);
          nudge_image.setImageResource(R.drawable.nudge);
        }
        // The heading uses the buddy's full name, while the row status used only the first name.
        title.setText(cheerType + " " + cheerBuddy.getName() + "!");
        // Shows 180 minus the message length, e.g. a 45-character prefilled message shows 135; the
        // watcher below recomputes it after each edit.
        counter.setText(String.format(context.getString(R.string.countdown),
            (180 - messageInput.getText().toString().length())));

        messageInput.addTextChangedListener(new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void afterTextChanged(Editable s) {
            counter.setText(String.format(context.getString(R.string.countdown),
                (180 - s.toString().length())));
          }
        });
        sendButton = (TextView) dialog.findViewById(R.id.tv_send_button);
        sendButton.setTag(position);
        sendButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Whitespace-only text is rejected too: trim leaves length 0, so "   " shows the
            // empty-message toast and keeps the dialog open.
            if (messageInput.getText().toString().isEmpty() ||
                (messageInput.getText().toString().trim().length() == 0)) {
              AppUtils.showToast(context,
                  context.getResources().getString(R.string.nudge_message_empty));
            } else {
              // Reads the position tagged on the send button when the dialog was built.
              int position = (int) view.getTag();
              FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.GoalsBean goal =
                  goalsData.getData()
                      .getBuddiesGoals()
                      .get(position)
                      .getGoals()
                      .get(0);
              FitnessAcceptedCloversGoalData.DataBean.BuddiesGoalsBean.BuddyBean nudgeBuddy =
                  goalsData.getData().getBuddiesGoals().get(position).getBuddy();

              // With no network the cheer is not sent and a toast says why, but the dialog still
              // closes below.
              if (AppUtils.isNetworkAvailable(context)) {
                sendCheer(goal.getId(), nudgeBuddy.getName(), cheerType);
              } else {
                AppUtils.showToast(context, context.getString(R.string.net_not_available));
              }
              // Dismissed only after sendCheer has run, since the request body is built from the
              // shared messageInput field.
              dialog.dismiss();
            }
          }
        });
        dialog.show();
        AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
            .setScreenName(ScreenName.my_buddies_screen.toString())
            .setUiElementName(ButtonName.nudge_button.toString())
            .setDescription(UiAction.open_nudge_dialog.toString()));
      }
    });
  }

  /**
   * Replaces the whole data set and redraws every row; passing null empties the list through
   * getItemCount.
   */
  public void setGoals(FitnessAcceptedCloversGoalData goalsResponse) {
    this.goalsData = goalsResponse;
    notifyDataSetChanged();
  }

  /**
   * Builds the body {type, message} and POSTs it to fitness/goal/{id}/cheer with the user id
   * header, e.g. goal 42 gives a URL ending in "/42/cheer". The outcome arrives later on the two
   * listeners.
   */
  private void sendCheer(int i, String buddyName, final String cheer) {

    HashMap<String, String> headers = new HashMap<>();
    headers.put("x-clove-user-id", userId);
    try {
      JSONObject cheerobj = new JSONObject();
      cheerobj.put("type", cheer.toUpperCase());
      cheerobj.put("message", messageInput.getText().toString());

      String apiUrl = ApiClient.getInstance().buildUrlForPath("fitness/goal");
      apiUrl = apiUrl + "/" + i + "/cheer";

      final ApiHeaderRequest postReq =
          new ApiHeaderRequest(1, apiUrl, cheerobj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              JSONObject jsonObject;
              try {

                jsonObject = response;
                String status = jsonObject.getString("status");
                // Success is a substring match against the success string resource; any other
                // status shows nothing, and a response without "status" makes getString throw
                // JSONException, which is printed.
                if (status.contains(context.getResources().getString(R.string.success))) {
                  AppUtils.showToast(context,
                      String.format(context.getResources().getString(R.string.nudge_sent_message),
                          cheer));
                  AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                      .setScreenName(ScreenName.nudge_dialog.toString())
                      .setUiElementName(ButtonName.send_button.toString())
                      .setDescription(UiAction.nudge_successful.toString()));
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              // A failed request is only recorded as an analytics event; the user sees no message.
              AppUtils.logEvent(LegacyEventType.kh_tap.toString(), EventBuilder.create()
                  .setScreenName(ScreenName.nudge_dialog.toString())
                  .setUiElementName(ButtonName.send_button.toString())
                  .setDescription(UiAction.nudge_failure.toString()));
            }
          }, headers);

      postReq.setTag(tag);
      ApiClient.getInstance().addRequest(postReq);
    } catch (Exception e) {
    }
  }

  /**
   * Caches the row's views once per inflated layout so bindBuddy avoids repeated findViewById
   * lookups.
   */
  public static class BuddyViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public TextView buddyName;
    public TextView walkGoalText;
    public TextView percentText;
    public TextView progressText;
    public TextView statusMessage;
    public ProgressBar progressBar;
    public LinearLayout nudgeButton;
    public RelativeLayout container;
    public View itemView;
    public TextView actionLabel;

    public BuddyViewHolder(View itemView) {
      super(itemView);
      container = (RelativeLayout) itemView.findViewById(R.id.rl_loading_cheer);
      avatar = (ImageView) itemView.findViewById(R.id.profile_image_view);
      buddyName = (TextView) itemView.findViewById(R.id.name_text_view);
      walkGoalText = (TextView) itemView.findViewById(R.id.course_progressbar_text);
      progressText = (TextView) itemView.findViewById(R.id.steps_remaining_tv);
      statusMessage = (TextView) itemView.findViewById(R.id.status_text_view);
      progressBar = (ProgressBar) itemView.findViewById(R.id.course_progress_bar);
      percentText = (TextView) itemView.findViewById(R.id.percent_text_view);
      nudgeButton = (LinearLayout) itemView.findViewById(R.id.btn_nudge);
      actionLabel = (TextView) itemView.findViewById(R.id.tv_btn_nudge);
      this.itemView = itemView;
    }
  }
}
