package com.mivorio.dev680484.app766044;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, and a caption panel with its title and caption.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    /**
     * Not kept in the arguments, so a recreated fragment starts without it.
     */
    private ImageLoader imageLoader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, ImageLoader imageLoader) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // Set on this instance only. A page that the pager restores finds it null.
        fragment.imageLoader = imageLoader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // A long press on the photo opens the viewer's context menu.
        registerForContextMenu(photo);
        // A page restored by the pager after recreation is made without newInstance.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(getActivity());
        }
        // The tag goes on before the load, so a later delivery can tell that the view still waits
        // for this path.
        photo.setTag(path);
        BitmapDrawable drawable = imageLoader.load(path, new ImageTarget(photo, path));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            // With the tag cleared, any later Glide delivery to this view is ignored.
            photo.setTag(null);
        }

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        // The page is only being built, so the caption state is applied without a fade.
        setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);
        return view;
    }

    /**
     * Shows or hides the caption panel, fading it when animate is set. A page without its view yet
     * applies the state when the view is made.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Written to the arguments first, so a recreated page restores the latest state even when
        // it has no view now.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionPanel != null) {
            if (animate) {
                AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                // The fade runs for the platform's short animation time.
                fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
                captionPanel.startAnimation(fade);
            }
            // Visibility is set whether or not a fade was started.
            captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
