/*
 * Displays one image loaded from a URL passed in the fragment arguments, with a placeholder
 * drawable shown while Picasso loads it.
 */
package cyritix.droid.mitra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import cyritix.droid.mitra.R;

public class SingleSecurityImageFragment extends Fragment {

    String imageUrl;

    ImageView ivImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present here, and the URL is read under the key "iamge_id", so the
        // caller must store it under that same key.
        imageUrl = getArguments().getString("iamge_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_single_security_image, container, false);

        ivImage = (ImageView) view.findViewById(R.id.ivSecurityImage);
        Picasso.with(getActivity()).load(imageUrl).placeholder(R.drawable.placeholder).into(ivImage);

        return view;
    }
}
