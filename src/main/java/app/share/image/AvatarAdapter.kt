/*
 * RecyclerView adapter that shows each speaker's nickname and circular avatar from a list that can
 * be replaced. Avatars load through Glide, use the same placeholder while loading and on error,
 * and get a 1dp semi-transparent white circular border.
 */
package app.share.image

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelroza.space.R
import com.valtemex.melody.api.restapi.model.SpeakersBean
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valtemex.melody.utils.DimenUtil
import com.valtemex.melody.utils.GlideCircleBorderTransform

class AvatarAdapter(private var speakers: List<SpeakersBean>) :
    RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {

    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        holder.nameView?.text = speakers[position].nickname
        // avatarView is force-unwrapped, so layout_share_avartar must contain R.id.avatar or
        // binding throws.
        Glide.with(holder.avatarView!!.context)
            .load(speakers[position].avatar)
            .centerCrop()
            .placeholder(R.mipmap.placeholder_avatar)
            .error(R.mipmap.placeholder_avatar)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transform(GlideCircleBorderTransform(DimenUtil.dpToPx(1f), Color.parseColor("#ccffffff")))
            .into(holder.avatarView!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_share_avartar,
                parent,
                false)

        return AvatarViewHolder(view)
    }

    /**
     * Casts context to Activity, so any other Context throws ClassCastException. Returns the
     * display width in pixels.
     */
    fun getScreenWidth(context: Context): Int {
        val dm = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    override fun getItemCount(): Int {
        return speakers.size
    }


    fun getData(): List<SpeakersBean> {
        return speakers
    }

    /**
     * Only swaps the reference. The caller must call a notify method afterwards for the
     * RecyclerView to redraw.
     */
    fun setData(list: List<SpeakersBean>) {
        speakers = list
    }

    /**
     * Each view is looked up once per holder. Either may be null when the inflated layout lacks
     * its id.
     */
    class AvatarViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        var avatarView: ImageView? = item.findViewById<ImageView>(R.id.avatar)
        var nameView: TextView? = item.findViewById<TextView>(R.id.tv_name)

    }
}
