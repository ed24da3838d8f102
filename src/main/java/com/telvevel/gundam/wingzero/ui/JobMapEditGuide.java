/*
 * Guide screen for editing a job map, driven by the JobTemplate passed under the intent extra
 * "jobTemplate". Its template id picks the clean-type text from the jobMapEditGuide_description
 * array. In setDeserptionDetails the same id picks the stamp images and texts: MULTIPLE and CORNER
 * show the template's two drawables plus a guide stamp, TARGET sets its own title and
 * descriptions, and AUTO, SPRIAL and WALL only hide the stamps text. The exit button returns
 * RESULT_OK, while back starts the main view instead.
 */
package com.telvevel.gundam.wingzero.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.data.JobTemplate;

/**
 * The Class JobMapEditGuide.
 */
public class JobMapEditGuide extends ConnectiveActivity {


    /**
     * Template ids as matched in setDeserptionDetails; the id also indexes the description array,
     * so ids and array order must line up.
     */
    private final int MULTIPLE = 0;
    private final int CORNER = 1;
    private final int TARGET = 2;
    private final int AUTO = 3;
    private final int SPRIAL = 4;
    private final int WALL = 5;


    /*
     * (non-Javadoc)
     * @see com.telvevel.gundam.wingzero.ui.ConnectiveActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_map_guide_view);
        // getExtras() and the cast assume the caller put a JobTemplate under "jobTemplate";
        // without it this line throws.
        JobTemplate jobType = (JobTemplate) getIntent().getExtras().get("jobTemplate");
        Button exitbtn = (Button) findViewById(R.id.mapGuide_btn_exit);
        TextView cleanType = (TextView) findViewById(R.id.mapGuide_iv_cleanType);
        int templateId = jobType.getTemplateId();
        String[] descriprion = getResources().getStringArray(R.array.jobMapEditGuide_description);
        // The id indexes the array directly; e.g. id 2 (TARGET) picks the third entry, and an id
        // beyond the array length throws.
        cleanType.setText(descriprion[templateId]);
        exitbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK tells the starting activity that the guide was closed with the exit
                // button.
                setResult(RESULT_OK);
                finish();
            }
        });
        setDeserptionDetails(jobType);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, the main view is started with
        // SINGLE_TOP so an instance already on top is reused rather than stacked; unlike exit, no
        // RESULT_OK is set.
        super.onBackPressed();
        Intent intent = new Intent(G.ACTION_VIEW_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void setDeserptionDetails(JobTemplate jobType) {
        TextView descriptionTitle = (TextView) findViewById(R.id.mapGuide_tv_title);
        TextView description1 = (TextView) findViewById(R.id.mapGuide_tv_subtitle1);
        TextView description2 = (TextView) findViewById(R.id.mapGuide_tv_subtitle2);
        TextView description3 = (TextView) findViewById(R.id.mapGuide_tv_cleanStamps);
        ImageView stampLeft = (ImageView) findViewById(R.id.mapGuide_iv_icon1);
        ImageView stampRight = (ImageView) findViewById(R.id.mapGuide_iv_icon2);
        ImageView stampGuide = (ImageView) findViewById(R.id.mapGuide_iv_stampGuide);
        switch (jobType.getTemplateId()) {
            case MULTIPLE:
                // For MULTIPLE and CORNER, getDrawable() must hold at least two ids.
                stampLeft.setImageResource(jobType.getDrawable()[0]);
                stampRight.setImageResource(jobType.getDrawable()[1]);
                stampGuide.setImageResource(R.drawable.robot_map_img_stamp_multiple);
                break;
            case CORNER:
                stampLeft.setImageResource(jobType.getDrawable()[0]);
                stampRight.setImageResource(jobType.getDrawable()[1]);
                stampGuide.setImageResource(R.drawable.robot_map_img_stamp_corner);
                break;
            case TARGET:  // Target
                // TARGET keeps a guide image but hides the stamps text and replaces the title and
                // both subtitles.
                description3.setVisibility(View.INVISIBLE);
                descriptionTitle.setText(R.string.editMapGuide_tv_target);
                description1.setText(R.string.editMapGuide_tv_targetDescription1);
                description2.setText(R.string.editMapGuide_tv_targetDescription2);
                stampGuide.setImageResource(R.drawable.robot_ic_turo_target1);
                break;
            case AUTO:
            case SPRIAL:
            case WALL:
                // These keep the layout's default texts and images and only hide the stamps text.
                description3.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }
}
