package oms.mmc.app.almanac.ui.note.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import oms.mmc.app.almanac.R;
import oms.mmc.app.almanac.ui.guide.GuideWindow;
import oms.mmc.app.almanac.util.PackageUtils;

/**
 * Guide overlay for adding a note. The image it shows depends on which package flavour is
 * installed.
 */
public class NoteAddGuideView extends GuideWindow {

    public NoteAddGuideView(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(Context context, View guideView, LayoutInflater inflater) {
        // Inflated with no parent, so the root layout params in the XML are not applied.
        View v = inflater.inflate(R.layout.alc_note_guide_add, null);
        ImageView guideImageView = (ImageView) v.findViewById(R.id.alc_note_guide_top);
        // Packages that isGmPackage accepts get their own guide image. All others get the default
        // one.
        if (PackageUtils.isGmPackage(context)) {
            guideImageView.setImageResource(R.drawable.alc_guide_note_add_gm);
        } else {
            guideImageView.setImageResource(R.drawable.alc_guide_note_add);
        }
        return v;
    }

    @Override
    protected void onGuideReady(Context context, final View guideView) {
        ImageView topImageView = (ImageView) guideView.findViewById(R.id.alc_note_guide_top);
        // The cast requires the top image's parent to be a FrameLayout, or it throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topImageView.getLayoutParams();
        topImageView.setLayoutParams(params);
    }
}
