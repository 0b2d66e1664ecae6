/*
 * Lists the helplines of one category and dials a chosen number, either by tapping a row or by
 * swiping it to the right. The helplines arrive as JSON text in the fragment arguments and are
 * decoded with Gson in onCreate, before onCreateView builds the list, because the adapter and both
 * call paths index into that decoded list. Tap and swipe both end in makeCall, which splits
 * entries holding several numbers and lets the user pick one, and dialPhoneNumber then hands the
 * number to a phone app. SwipeDetector is the list's touch listener and only watches events,
 * returning false so normal clicks and scrolling still work.
 */
package cyritix.droid.mitra.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cyritix.droid.mitra.R;
import cyritix.droid.mitra.util.model.Helpline;

import java.util.ArrayList;
import java.util.List;

public class HelpLineDetailFragment extends Fragment {

  @Nullable
  ListView lvHelpline;

  ArrayList<Helpline> helplines;

  SwipeDetector swipeDetector;
  String title;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The helplines argument must hold a JSON array matching the Helpline model; Gson returns null
    // for a missing argument, leaving this list null.
    helplines = new Gson().fromJson(getArguments().getString("helplines"), new
        TypeToken<List<Helpline>>() {
        }.getType());
    Toast.makeText(getActivity(), "Select any Contact to Call", Toast.LENGTH_LONG).show();
    title = getArguments().getString("helpline_sub_title");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_helplines, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(title);
    view.findViewById(R.id.ivMenuBack).setOnClickListener(onMenuBackClick);
    swipeDetector = new SwipeDetector();
    lvHelpline = (ListView) view.findViewById(R.id.lvHelplines);
    lvHelpline.setAdapter(new HelplineContactAdapter());
    lvHelpline.setOnItemClickListener(onHelplineItemClick);
    lvHelpline.setOnTouchListener(swipeDetector);
    return view;
  }

  View.OnClickListener onMenuBackClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      getActivity().onBackPressed();
    }
  };

  AdapterView.OnItemClickListener onHelplineItemClick = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      makeCall(position);
    }
  };

  private void makeCall(int position) {
    // An entry with an empty phone string is skipped, so tapping or swiping it does nothing.
    if (helplines.get(position).getPhone().isEmpty()) {
      return;
    }
    // Slashes count as commas, so a value of 111/222,333 splits into 111, 222 and 333; spaces
    // around the separators are kept.
    final String[] phoneNos = helplines.get(position).getPhone().replace("/", ",").split(",");
    // With several numbers a picker dialog is shown, and the chosen index maps straight back into
    // phoneNos.
    if (phoneNos.length > 1) {
      new AlertDialog.Builder(getActivity()).setTitle("Pick Number to Dial").setItems(phoneNos,
          new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          dialPhoneNumber(phoneNos[which]);
        }
      }).create().show();
    } else {
      dialPhoneNumber(phoneNos[0]);
    }
  }

  private void dialPhoneNumber(final String phoneNumber) {
    try {
      // Probes whether any app handles ACTION_DIAL for a bare tel: URI; if so the number opens in
      // the dialer for the user to confirm, otherwise ACTION_CALL is tried.
      if (new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")).resolveActivity(getContext()
          .getPackageManager()) != null) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)));
      } else {
        startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null)));
      }
    } catch (Exception e) {
      // Failing to start either intent ends in a toast rather than a crash.
      e.printStackTrace();
      Toast.makeText(getActivity(), "No App can perform this activity", Toast.LENGTH_SHORT).show();
    }
  }

  private class HelplineContactAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      return helplines.size();
    }

    @Override
    public Object getItem(int i) {
      return helplines.get(i);
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
      HelplineViewHolder holder;
      if (view == null) {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
            .row_helpline_detail, null);
        holder = new HelplineViewHolder(view);
        view.setTag(holder);
      } else {
        holder = (HelplineViewHolder) view.getTag();
      }
      Helpline helpline = helplines.get(position);
      holder.tvName.setText(helpline.getName());
      holder.tvPhone.setText(helpline.getPhone());
      return view;
    }

    private class HelplineViewHolder {
      TextView tvName;
      TextView tvPhone;

      public HelplineViewHolder(View view) {
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
      }
    }
  }

  /**
   * Tracks one gesture at a time: ACTION_DOWN finds the row under the finger, ACTION_MOVE slides
   * that row right with the finger, and ACTION_UP calls that row's number if the drag passed the
   * threshold, then snaps the row back.
   */
  public class SwipeDetector implements View.OnTouchListener {

    private static final String logTag = "SwipeDetector";
    private int MIN_DISTANCE = 250;
    private float downX, downY, upX, upY;

    private boolean isSwipped = false;
    private int currentPosition;
    private View rowView;

    public SwipeDetector() {
      // The threshold is half the screen width in pixels, so on a 1080-pixel-wide screen a drag
      // must reach 540 pixels to the right; the initial 250 is always replaced here.
      MIN_DISTANCE = getResources().getDisplayMetrics().widthPixels/2;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          downX = event.getX();
          downY = event.getY();
          isSwipped = false;
          // pointToPosition gives -1 when the touch is not over a row, which the range check below
          // filters out.
          currentPosition = lvHelpline.pointToPosition((int) downX, (int) downY);
          if (currentPosition >= 0 && currentPosition < helplines.size()) {
            rowView = getViewByPosition(currentPosition);
          }
          // Returning false leaves every event to the ListView, so scrolling and item clicks keep
          // working alongside the swipe.
          return false;
        }
        case MotionEvent.ACTION_MOVE: {
          upX = event.getX();
          upY = event.getY();

          // Negative when the finger is right of where it went down; a 100-pixel drag right gives
          // -100 and shifts the row by +100.
          float deltaX = downX - upX;

          if (deltaX < 0 && rowView != null) {
            // Below the threshold the row follows the finger; past it the row stays where it last
            // was and the gesture is marked as a swipe, and moving back under the threshold clears
            // the mark.
            if (Math.abs(deltaX) < MIN_DISTANCE) {
              rowView.setTranslationX(-deltaX);
              isSwipped = false;
            } else {
              isSwipped = true;
            }
          } else {
            isSwipped = false;
          }
          return false;
        }
        case MotionEvent.ACTION_UP: {
          // Only the state left by the last MOVE counts, so dragging back before lifting cancels
          // the call.
          if (isSwipped) {
            if (currentPosition >= 0 && currentPosition < helplines.size()) {
              makeCall(currentPosition);
            }
          }
          if (rowView != null) {
            rowView.setTranslationX(0);
          }
          // Cleared so a later gesture that starts off any row cannot move this row.
          rowView = null;
          return false;
        }
      }
      return false;
    }

    public View getViewByPosition(int pos) {
      final int firstListItemPosition = lvHelpline.getFirstVisiblePosition();
      final int lastListItemPosition = firstListItemPosition + lvHelpline.getChildCount() - 1;

      // A row outside the visible range has no child view, so a fresh one is built from the
      // adapter; it is not on screen, so translating it shows nothing.
      if (pos < firstListItemPosition || pos > lastListItemPosition) {
        return lvHelpline.getAdapter().getView(pos, null, lvHelpline);
      } else {
        // Visible rows are children counted from the first visible position: with position 12
        // first on screen, position 14 is child 2.
        final int childIndex = pos - firstListItemPosition;
        return lvHelpline.getChildAt(childIndex);
      }
    }
  }

}
