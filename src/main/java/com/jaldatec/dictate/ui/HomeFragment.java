/*
 * Builds the home screen, whose three cards (paste, camera and gallery) each start MainText with a
 * string extra naming the chosen source. While a SharedPreferences flag is still 0, a tap-target
 * tour highlights the three cards in turn, and finishing it stores 1 so it is not shown again.
 * adjust_height sizes the cards, icons and labels from the screen's dimensions and also registers
 * this fragment as the cards' click listener. A gallery click opens a bottom sheet offering image
 * or PDF before MainText is launched.
 */
package com.jaldatec.dictate.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jaldatec.dictate.MainText;
import com.jaldatec.dictate.R;

/**
 * The fragment is itself the click listener, so one onClick serves all three cards and tells them
 * apart by view id.
 */
public class HomeFragment extends Fragment implements OnClickListener {

    private HomeViewModel homeViewModel;
    /**
     * Holds the sheet from the most recent gallery click so that the sheet's option listeners can
     * dismiss it after launching MainText.
     */
    private BottomSheetDialog bottomSheetDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // The same preferences file is read here and written when the tour finishes, so the key
        // and file name must match in both places.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Sharedprefs", Context.MODE_PRIVATE);
        int tapTargetStatus = sharedPreferences.getInt("TapTargetHomeScreen",0);

        TextView hometv = root.findViewById(R.id.home_textview);
        // The heading is hidden on devices running an API level below 26 (Android O).
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
            hometv.setVisibility(View.GONE);
        }

        //Code for 1st time launch tap target :)
        TapTargetSequence tapTargetSequence = new TapTargetSequence(getActivity())
        .targets(
                TapTarget.forView(root.findViewById(R.id.pasteCardView), "Paste / Type your note\n")
                .cancelable(false)
                .drawShadow(true)
                .outerCircleColor(R.color.tap_target_bg)
                .targetCircleColor(R.color.blue)
                .tintTarget(false)
                .titleTextSize(20)
                .titleTextColor(R.color.white)
                .id(1),
                TapTarget.forView(root.findViewById(R.id.cameraCardView), "Click a pic to extract text from it!\n")
                        .cancelable(false)
                .drawShadow(true)
                .outerCircleColor(R.color.tap_target_bg)
                .tintTarget(false)
                .titleTextSize(20)
                .titleTextColor(R.color.white)
                .id(2),
                TapTarget.forView(root.findViewById(R.id.galleryCardView), "Use a pic from the Gallery\n")
                .cancelable(false)
                .drawShadow(true)
                .outerCircleColor(R.color.tap_target_bg)
                .tintTarget(false)
                .titleTextSize(20)
                .titleTextColor(R.color.white)
                .id(3)
        );

        // Only onSequenceFinish records progress; the step and cancel callbacks do nothing, and
        // every target is set non-cancelable.
        tapTargetSequence.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("TapTargetHomeScreen",1);
                editor.apply();
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {

            }
        });
        // A missing key reads as 0, so the tour runs on the first launch and on every later one
        // until a finish has stored 1.
        if(tapTargetStatus == 0)
            tapTargetSequence.start();
        // Passing 0 leaves the base height factor at 150 with nothing subtracted.
        adjust_height(root,0);
        return root;
    }

    /**
     * Sizes all three cards from one computed height, scales their icons and labels to match, sets
     * a shared corner radius, elevation and margins, and attaches the click listener, so it must
     * run before the cards can react to taps.
     */
    private void adjust_height(View root,float scale_exp){
        CardView cardview1 = root.findViewById(R.id.pasteCardView);
        CardView cardview2 = root.findViewById(R.id.cameraCardView);
        CardView cardview3 = root.findViewById(R.id.galleryCardView);
        LinearLayout pasteCard = root.findViewById(R.id.PasteCard);
        LinearLayout camCard = root.findViewById(R.id.CamCard);
        LinearLayout galCard = root.findViewById(R.id.GalCard);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float heightDp = displayMetrics.heightPixels/getContext().getResources().getDisplayMetrics().density;
        // Screen height in dp is scaled, truncated to whole dp, then turned back into pixels; e.g.
        // 1920 px at density 3 gives 640 dp, 150*640/683.4286 ≈ 140.47, truncated to 140, times 3
        // gives 420 px.
        int pixelheight = (int) (((int) ((150 -(scale_exp))*heightDp/683.4286)) * getContext().getResources().getDisplayMetrics().density);
        int cardWidth = (int)(displayMetrics.widthPixels*0.85);
        //Text layout code...
        int textheight = (int)((pixelheight/displayMetrics.density)*100f)/170;
        // Continuing the example, 420 px / 3 = 140 dp, 140*100/170 truncates to 82, and
        // 82*20/100.0 gives a 16.4 text size, which setTextSize reads as sp.
        float fontSize = (float) (textheight*20/100.0);
        // Converts the 82 dp from the example to pixels with rounding: 82*3 + 0.5 truncates to 246
        // px, used as both icon width and height.
        int newWidth = (int) (((textheight*displayMetrics.density) + 0.5));
        ImageView img_notebook = root.findViewById(R.id.pasteimg);
        ImageView img_camera = root.findViewById(R.id.camimg);
        ImageView img_gallery = root.findViewById(R.id.galimg);
        TextView txt_camera = root.findViewById(R.id.cameratext);
        TextView txt_gallery = root.findViewById(R.id.galtext);
        TextView txt_pasteortype = root.findViewById(R.id.pastetext);
        txt_pasteortype.setTextSize(fontSize);
        txt_camera.setTextSize(fontSize);
        txt_gallery.setTextSize(fontSize);
        // One params object is shared by all three icons, so they always stay the same size.
        LinearLayout.LayoutParams img_params = new LinearLayout.LayoutParams(newWidth, newWidth);
        img_notebook.setLayoutParams(img_params);
        img_camera.setLayoutParams(img_params);
        img_gallery.setLayoutParams(img_params);
        //Card size, radius and elevation

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(cardWidth, (int)(pixelheight*0.95));
        // All three cards share cardParams, which is 85% of the screen width wide and 95% of
        // pixelheight tall (399 px for 420), so the margins set on it below reach every card.
        cardview1.setLayoutParams(cardParams);
        cardview3.setLayoutParams(cardParams);
        cardview2.setLayoutParams(cardParams);
        float radius = 30;
        cardview1.setRadius(radius);
        cardview3.setRadius(radius);
        cardview2.setRadius(radius);
        float elevation = 3;
        cardview1.setCardElevation(elevation);
        cardview3.setCardElevation(elevation);
        cardview2.setCardElevation(elevation);


        // 15 dp converted to pixels with rounding, e.g. 15*3 + 0.5 truncates to 45 px at density
        // 3; requestLayout makes each card pick up the changed margins.
        float scale = displayMetrics.density;
        int dpAsPixels = (int) (15*scale + 0.5f);
        cardParams.setMargins(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);
        cardview2.requestLayout();
        cardParams.setMargins(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);
        cardview1.requestLayout();
        cardParams.setMargins(dpAsPixels,dpAsPixels,dpAsPixels,dpAsPixels);
        cardview3.requestLayout();
        LinearLayout mainLayout = root.findViewById(R.id.MainAnna);
        mainLayout.setGravity(Gravity.CENTER);
        // The cards only become clickable here, not in onCreateView directly.
        cardview1.setOnClickListener(this);
        cardview2.setOnClickListener(this);
        cardview3.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A new intent is built on each click; the gallery option listeners below capture this
        // same instance.
        Intent intent = new Intent(getActivity(), MainText.class);
        // The extra's value tells MainText which input source was picked; ids other than the three
        // cards fall through with no effect.
        switch (view.getId()){
            case R.id.pasteCardView:
                intent.putExtra("com.jaldatec.Dictate.MAINTEXT","Paste Button");
                startActivity(intent);
                break;
            case R.id.cameraCardView:
                intent.putExtra("com.jaldatec.Dictate.MAINTEXT","Camera Button");
                startActivity(intent);
                break;
            case R.id.galleryCardView:
                // A new sheet replaces the field on each gallery click, so dismiss always acts on
                // the latest one.
                bottomSheetDialog = new BottomSheetDialog(getContext(),R.style.BottomSheetTheme);
                View sheetView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.bottom_modal_sheet_layout, bottomSheetDialog.findViewById(R.id.bottom_sheet));
                TextView text_pdf = sheetView.findViewById(R.id.bottom_pdf_text);
                TextView text_image = sheetView.findViewById(R.id.bottom_image_text);
                ImageView logo_pdf = sheetView.findViewById(R.id.bottom_pdf_imgview);
                ImageView logo_image = sheetView.findViewById(R.id.bottom_image_imgview);
                // The same color tints both labels and both icons in the sheet.
                int clr = getResources().getColor(R.color.bottom_text_logo);
                text_pdf.setTextColor(clr);
                text_image.setTextColor(clr);
                logo_pdf.setColorFilter(clr);
                logo_image.setColorFilter(clr);
                // Picking an option adds the extra, starts MainText and then closes the sheet.
                sheetView.findViewById(R.id.pick_image).setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        intent.putExtra("com.jaldatec.Dictate.MAINTEXT","Gallery Button");
                        startActivity(intent);
                        bottomSheetDialog.dismiss();
                    }
                });
                sheetView.findViewById(R.id.pick_pdf).setOnClickListener(new OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        intent.putExtra("com.jaldatec.Dictate.MAINTEXT","PDF Button");
                        startActivity(intent);
                        bottomSheetDialog.dismiss();
                    }
                });
                // The inflated view only becomes the sheet's content here, after its listeners and
                // colors are set.
                bottomSheetDialog.setContentView(sheetView);
                bottomSheetDialog.show();

                break;
        }
    }
}
