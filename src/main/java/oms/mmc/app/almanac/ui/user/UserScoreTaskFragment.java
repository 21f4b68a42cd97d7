package oms.mmc.app.almanac.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.fragment.BaseFragment;

/**
 * Score task screen. Only the back button and the prize text take clicks.
 */
public class UserScoreTaskFragment extends BaseFragment implements View.OnClickListener {

    private ImageButton backButton;
    private TextView scoreText;
    private TextView prizeText;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alc_fragment_user_score_task, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lookups go through the fragment's own findViewById, not the view passed in.
        backButton = (ImageButton) findViewById(R.id.alc_user_score_task_back);
        backButton.setOnClickListener(this);
        scoreText = (TextView) findViewById(R.id.alc_user_score_task_score);
        prizeText = (TextView) findViewById(R.id.alc_user_score_task_prize);
        prizeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back closes the whole host activity, not just this fragment.
        if (v == backButton) {
            getActivity().finish();
        } else if (v == prizeText) {

        }
    }

}
