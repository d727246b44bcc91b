package com.pribelio.slowmotion.glitchvideo.star.video.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.R;
import com.pribelio.slowmotion.glitchvideo.star.video.activity.AADazzleApplication;

/**
 * Panel shown in place of the camera or the library when a permission was refused. Its button asks
 * again through the host's listener; once the user has refused for good it opens the app settings
 * instead. The "CAMERA_MODE" argument picks the camera wording.
 */
public class DZPermissionDenyFragment extends Fragment {
    private View.OnClickListener mOnClickListener;
    private boolean mCanAskAgain = true;
    private Button mButton;

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * canAskAgain false means the system will not show the request any more.
     */
    public void updateViewListener(boolean canAskAgain) {
        mCanAskAgain = canAskAgain;
        updateButton();
    }

    public void release() {
        mOnClickListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_permission_deny, container, false);
        boolean cameraMode = getArguments() != null && getArguments().getBoolean("CAMERA_MODE", false);
        TextView message = (TextView) root.findViewById(R.id.permission_deny_text);
        message.setText(cameraMode ? R.string.permission_deny_camera : R.string.permission_deny_storage);
        message.setTypeface(AADazzleApplication.getAppTypeface());
        mButton = (Button) root.findViewById(R.id.permission_deny_button);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanAskAgain) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", v.getContext().getPackageName(), null));
                    startActivity(intent);
                }
            }
        });
        updateButton();
        return root;
    }

    private void updateButton() {
        if (mButton != null) {
            mButton.setText(mCanAskAgain ? R.string.permission_allow : R.string.app_settings);
        }
    }
}
