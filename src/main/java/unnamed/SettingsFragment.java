/*
 * Builds the settings screen and routes each row tap through onClick to a ThirdContentActivity
 * page, where the page_type extra selects the page. initViews finds the views and sets the update
 * dot, and bindClickListeners then attaches this fragment as their listener. That order is needed
 * because the listeners go on fields that initViews assigns. onResume refreshes the current
 * network name each time the screen returns.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.powersilicon.R;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;

/**
 * 设置模块
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    public RelativeLayout networkLayout;

    public LinearLayout backLayout;

    public TextView doneText;

    public RelativeLayout moreSettingLayout;

    public TextView networkNameText;

    public RelativeLayout languageLayout;

    public ImageView dotImage;

    public SettingsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting,container,false);

        initViews(view);
        bindClickListeners();

        return view;
    }

    public final void initViews(View view){

        RelativeLayout soundLayout = (RelativeLayout) view.findViewById(R.id.rl_voice_mode);
        // The voice row gets its listener here because it is a local variable, not a field. Since
        // the row is hidden below, its rl_voice_mode case runs only if the row is made visible
        // again.
        soundLayout.setOnClickListener(this);

        networkLayout = (RelativeLayout) view.findViewById(R.id.enter_network_setting);

        backLayout = (LinearLayout) view.findViewById(R.id.ll_back_view);
        doneText = (TextView) view.findViewById(R.id.tv_setting_done);

        networkNameText = (TextView) view.findViewById(R.id.tv_current_network_name);

        moreSettingLayout = (RelativeLayout) view.findViewById(R.id.rl_more_setting_info);

        languageLayout = (RelativeLayout) view.findViewById(R.id.set_language);

        dotImage = (ImageView) view.findViewById(R.id.img_dot);

        // The dot is shown when PreferenceStore reports that an update is needed, and hidden
        // otherwise.
        if(PreferenceStore.isNeedUpdate()){
           dotImage.setVisibility(View.VISIBLE);
        }else{
            dotImage.setVisibility(View.GONE);
        }

        //the voice mode entry is hidden
        soundLayout.setVisibility(View.GONE);



    }

    public final void bindClickListeners(){
        backLayout.setOnClickListener(this);
        doneText.setOnClickListener(this);
        moreSettingLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back and Done both just close the activity.
            case R.id.ll_back_view:
                getActivity().finish();
                break;
            case R.id.tv_setting_done:
                getActivity().finish();
                break;

            // The rows map to page types as follows: more settings 2, network 1, voice 3, language
            // 0.
            case R.id.rl_more_setting_info:
                Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type",2);
                getActivity().startActivity(intent);
                break;

            case R.id.enter_network_setting:
                Intent networkIntent = new Intent(getActivity(), ThirdContentActivity.class);
                networkIntent.putExtra("page_type",1);
                getActivity().startActivity(networkIntent);
                break;
            case R.id.rl_voice_mode:
                Intent soundIntent = new Intent(getActivity(), ThirdContentActivity.class);
                soundIntent.putExtra("page_type",3);
                getActivity().startActivity(soundIntent);
                break;

            case R.id.set_language:
                Intent languageIntent = new Intent(getActivity(), ThirdContentActivity.class);
                languageIntent.putExtra("page_type",0);
                getActivity().startActivity(languageIntent);
                break;
            default:
                break;

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped when there is no mesh, which leaves the text from the layout or from the last
        // resume. The reserved mesh name shows the localized default-home string, and any other
        // mesh shows its showName.
        if(!AppState.getInstance().hasNoMesh()){
            Mesh mesh = AppState.getInstance().getMesh();


            if((mesh.name).equals("Fulife")){
                networkNameText.setText(getString(R.string.defalut_home));
            }else{
                networkNameText.setText(mesh.showName);
            }
        }
    }
}
