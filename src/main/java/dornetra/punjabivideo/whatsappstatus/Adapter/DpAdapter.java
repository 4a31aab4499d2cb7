/*
 * Feeds a RecyclerView grid with image names, building each item's URL by putting a fixed host in
 * front of the name and loading it with Glide into a KenBurnsView. The constructor shuffles the
 * given list in place, so the caller and the adapter share the same order. Tapping an image starts
 * a short circle-and-heart pop animation on that item, then opens ImageViewActivity with the image
 * name as the "path" extra and shows a StartApp ad. Each running animation set is kept per holder
 * in likeAnimations until its end listener removes it.
 */
package dornetra.punjabivideo.whatsappstatus.Adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.startapp.android.publish.adsCommon.StartAppAd;

import gopi.ahem.ki.photo.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dornetra.punjabivideo.whatsappstatus.ImageViewActivity;

@Keep
public class DpAdapter extends RecyclerView.Adapter<DpAdapter.ViewHolder> {

    /**
     * Keyed by holder: an entry is added when a like animation starts and removed when that
     * animation ends.
     */
    private final Map<RecyclerView.ViewHolder, AnimatorSet> likeAnimations = new HashMap();

    private List<String> dpList;
    private Context mContext;

    public DpAdapter(Context context, List<String> dpList) {
        this.mContext = context;
        this.dpList = dpList;

        // Shuffles the list object itself rather than a copy, so the caller sees the new order
        // too.
        Collections.shuffle(this.dpList);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the view itself, while passing parent
        // still applies the item root's layout params.
        return new ViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout.recylerview_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String dp = dpList.get(position);
        final String url = "http://media-host.example/"+dp;

        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so scrolling
        // back or rebinding the same name can be served without the network.
        Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .into(holder.photoView);

        // A new listener replaces the old one on each bind, so a recycled holder always opens the
        // name it currently shows, captured in dp for this bind.
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pop animation runs on this holder while the new activity starts on top of
                // the list.
                animatePhotoLike(holder);

                Intent intent = new Intent(mContext, ImageViewActivity.class);
                intent.putExtra("path", dp);
                mContext.startActivity(intent);
                StartAppAd.showAd(mContext);

            }
        });

        // Restarts the view's pan-and-zoom motion for the item just bound.
        holder.photoView.resume();

    }

    public int getItemCount() {
        return dpList.size();
    }







    /**
     * Caches the three views of one grid item; likeBackground and likeIcon are overlays that are
     * shown only while a like animation runs.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        KenBurnsView photoView;
        View likeBackground;
        ImageView likeIcon;

        public ViewHolder(View view) {
            super(view);
            photoView = (KenBurnsView) view.findViewById(R.id.iv_photo);
            likeBackground = view.findViewById(R.id.vBgLike);
            likeIcon = (ImageView) view.findViewById(R.id.ivLike);
        }
    }

    /**
     * One instance of each interpolator is reused by every like animation of every adapter.
     */
    private static final DecelerateInterpolator DECCELERATE_INTERPOLATOR;
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR;
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR;

    static {
        DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
        ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
        OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4.0f);
    }

    /**
     * Resets both overlays to visible at 10% scale, then builds one set and stores it for this
     * holder. Timing example: the circle grows from 0.1 to 1.0 over 0–200 ms and fades out from
     * 150 to 350 ms; the heart grows over 0–300 ms, then shrinks over 300–600 ms, so the set ends
     * at 600 ms and its listener hides both overlays.
     */
    private void animatePhotoLike(final ViewHolder holder) {
        holder.likeBackground.setVisibility(View.VISIBLE);
        holder.likeIcon.setVisibility(View.VISIBLE);
        holder.likeBackground.setScaleY(0.1f);
        holder.likeBackground.setScaleX(0.1f);
        holder.likeBackground.setAlpha(1f);
        holder.likeIcon.setScaleY(0.1f);
        holder.likeIcon.setScaleX(0.1f);
        AnimatorSet animatorSet = new AnimatorSet();
        this.likeAnimations.put(holder, animatorSet);
        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(holder.likeBackground, "scaleY", new float[]{0.1f, 1.0f});
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(holder.likeBackground, "scaleX", new float[]{0.1f, 1.0f});
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(holder.likeBackground, "alpha", new float[]{1.0f, 0.0f});
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(holder.likeIcon, "scaleY", new float[]{0.1f, 1.0f});
        imgScaleUpYAnim.setDuration(300);
        imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(holder.likeIcon, "scaleX", new float[]{0.1f, 1.0f});
        imgScaleUpXAnim.setDuration(300);
        imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(holder.likeIcon, "scaleY", new float[]{1.0f, 0.0f});
        imgScaleDownYAnim.setDuration(300);
        imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(holder.likeIcon, "scaleX", new float[]{1.0f, 0.0f});
        imgScaleDownXAnim.setDuration(300);
        imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
        animatorSet.playTogether(new Animator[]{bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim});
        // The heart shrinks away once it has grown to full size.
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                resetLikeAnimationState(holder);
            }
        });
        animatorSet.start();
    }

    /**
     * Called from the set's end listener; GONE rather than INVISIBLE also removes the overlays
     * from layout.
     */
    private void resetLikeAnimationState(ViewHolder holder) {
        this.likeAnimations.remove(holder);
        holder.likeBackground.setVisibility(View.GONE);
        holder.likeIcon.setVisibility(View.GONE);
    }

}
