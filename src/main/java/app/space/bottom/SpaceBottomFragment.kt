/*
 * Shows one category of shop decorations as a selectable grid and feeds the user's choice into a
 * SpaceDecorState shared with the host activity, so a sibling preview can redraw. Pages come from
 * SilentZoneViewModel.requestShopDecoList, and the shopDecoList observer hands them to the base
 * list. On the first successful result, the observer also writes the currently worn item into
 * state. A tap runs chooseItem and then applyItemChange, which writes category-specific state,
 * asks the parent EditBaseFragment's topFragment to refresh and unlocks saving in the host
 * activity. When previewType is 1, a footer lets the user upload a picture: a GIF is uploaded
 * directly, while other images are re-saved, cropped into bg.png and uploaded from
 * onActivityResult, and the URL and main color then become a custom background.
 */
package app.space.bottom

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import app.discovery.PageVisibleAware
import app.dress.mine.EditBaseFragment
import app.edit.preview.ShopDecoAdapter
import app.dorsaren.silentzone.requests.SilentZoneViewModel
import app.space.decor.SpaceDecorState
import app.ui.account.ItemType
import app.ui.base.BaseActivity2
import app.ui.base.BaseListFragment
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.pelroza.space.R
import com.valtemex.melody.MainApplication
import com.valtemex.melody.api.restapi.model.Photo
import com.valtemex.melody.api.restapi.model.Widget
import com.valtemex.melody.api.restapi.model.shop.ShopDecoEffect
import com.valtemex.melody.api.restapi.model.shop.ShopDecoItem
import com.valtemex.melody.ui.edit_space.MatureEditSpaceActivity
import com.valtemex.melody.ui.shop.DressShopActivity
import com.valtemex.melody.ui.user.edit.EditActivity
import com.valtemex.melody.utils.BitmapUtil
import com.valtemex.melody.utils.FileUtil
import com.valtemex.melody.utils.OSSUploadHelper
import com.valtemex.melody.utils.PhotoUtil
import com.valtemex.melody.utils.base.autosave.AutoSave
import com.valtemex.melody.utils.extension.hideLoading
import com.valtemex.melody.utils.extension.showErrorToast
import com.valtemex.melody.utils.extension.showLoading
import com.valtemex.melody.utils.extension.showToast
import com.valtemex.melody.utils.log.TrendLog
import com.valtemex.melody.utils.permission.PermissionUtil
import com.valtemex.melody.utils.pic.GlideEngine
import com.valtemex.melody.weiget.adapter.BaseQuickAdapter
import com.valtemex.melody.weiget.adapter.BaseQuickViewHolder
import com.valtemex.melody.weiget.adapter.loadmore.BgPicLoadMoreView
import com.valtemex.melody.weiget.adapter.loadmore.DefaultHighLoadMoreView
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resumeWithException

/**
 * setPageVisible is implemented as a no-op, so visibility changes from PageVisibleAware callers
 * have no effect here.
 */
class SpaceBottomFragment : BaseListFragment<ShopDecoItem>(), CategoryPageFragment,PageVisibleAware {
    /**
     * Stays null until loadData assigns it, and refreshData and loadMoreData reach it only through
     * safe calls, so a request made earlier is silently skipped.
     */
    private var viewModel: SilentZoneViewModel? = null
    /**
     * Chooses the column count, the footer view, the adapter's display mode and which
     * SpaceDecorState fields applyItemChange and applyShopItem write; only the value 1 gets the
     * custom-picture footer.
     */
    @AutoSave
    override var previewType: Int = 1
    @AutoSave
    private var locationType: Int = 0
    /**
     * Passed unchanged to every list request; onViewReady takes it from the "key_space_id"
     * argument, defaulting to 0.
     */
    @AutoSave
    var spaceId: Long = 0L
    /**
     * Stored as JSON when state is auto-saved, and overwritten by every applyItemChange call,
     * including the synthetic item built for a custom picture.
     */
    @AutoSave(transformToJson = true)
    private var selectedItem: ShopDecoItem? = null
    /**
     * True only until the first successful result has been handled; the observer then clears it,
     * so later pages and refreshes do not re-apply the worn item over the user's selection.
     */
    @AutoSave
    var applyWearing: Boolean = true
    /**
     * Resolved on the first getViewModel call against the host activity, so every fragment of that
     * activity reads and writes the same SpaceDecorState; that first call needs the fragment to be
     * attached.
     */
    private val viewModelLazy = try {
        lazy { ViewModelProvider(requireActivity())[SpaceDecorState::class.java] }
    }catch (e: Throwable){
        e.printStackTrace()
        lazy(SpaceViewModelFactory)
    }
    private fun getViewModel(): SpaceDecorState = viewModelLazy.value
    /**
     * Builds a standalone SpaceDecorState through its no-argument constructor; values written to
     * it are not visible to other fragments.
     */
    private object SpaceViewModelFactory : Function0<SpaceDecorState>{
        override fun invoke(): SpaceDecorState {
            return SpaceDecorState::class.java.newInstance()
        }
    }
    /**
     * Fixed crop destination in the app's files directory; each crop overwrites it, and
     * onActivityResult reads it back for upload.
     */
    val backgroundFile = File(MainApplication.getInstance().filesDir, "bg.png")
    override fun isHeaderEnabled() = false
    override fun getPageName(): String = "SpaceBottomFragment"
    /**
     * Must run after super.onViewReady so that the adapter exists; when isFooterEnabled is false,
     * no footer is set for any type.
     */
    private fun setupLoadMore(){
        // Type 1 lets the user pick a custom picture from the load-more footer
        if (previewType == 1){
            if (isFooterEnabled()){
                val view = BgPicLoadMoreView()
                view.setClickListener {
                    pickPhoto()
                }
                adapter.setLoadMoreView(view)
            }
        }else{
            if (isFooterEnabled()){
                adapter.setLoadMoreView(DefaultHighLoadMoreView())
            }
        }
    }

    override fun handleSuccess(originList: List<ShopDecoItem>, hasNext: Boolean?) {
        super.handleSuccess(originList, hasNext)
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        // Arguments are read before super.onViewReady because the base setup builds the adapter,
        // and createAdapter copies getSpanCount and previewType into it.
        previewType = arguments?.getInt("KEY_PREVIEW_TYPE", 1) ?: 1
        locationType = arguments?.getInt("KEY_LOCATION_TYPE", 2) ?: 2
        spaceId = arguments?.getLong("key_space_id",0L) ?: 0L

        // For example, previewType 2 gives a 3-column grid, 9 gives 2 columns, and an unlisted
        // value such as 6 falls to the default of 2.
        when(previewType){
            1, 3, 8, 9, 11->{
                setSpanCount(2)
            }
            2, 4, 5, 7->{
                setSpanCount(3)
            }else->{
                setSpanCount(2)
            }
        }
        super.onViewReady(savedInstanceState)
        setupLoadMore()
    }
    override fun refreshData() {
        super.refreshData()
        // Refresh and load-more send the same request and differ only in the last flag, true here
        // and false below; the constant 1 and previewType pass through unchanged.
        viewModel?.requestShopDecoList(spaceId,1,previewType,true)
    }

    override fun loadMoreData() {
        super.loadMoreData()
        viewModel?.requestShopDecoList(spaceId,1,previewType,false)
    }

    /**
     * The adapter renders according to previewType and the column count, and reports taps to
     * chooseItem.
     */
    override fun createAdapter(): BaseQuickAdapter<ShopDecoItem, BaseQuickViewHolder> {
        val adapter = ShopDecoAdapter(requireContext())
        adapter.spanCount = getSpanCount()
        adapter.displayMode = previewType
        adapter.onItemClick = { chooseItem(it) }
        return adapter
    }

    override fun loadData() {
        // This view model is scoped to the fragment, unlike the activity-scoped SpaceDecorState;
        // the observer uses the fragment as lifecycle owner and runs once per emitted page.
        viewModel = ViewModelProvider(this)[SilentZoneViewModel::class.java]
        viewModel?.shopDecoList?.observe(this){ result ->
            if (result.isSuccess && result.result != null){
                result.result?.let { data ->
                    if (previewType == 1){
                        // In the picture category, the list entry with id 0 is rewritten to show
                        // the current custom background: its effect URL and icon come from
                        // bgImageUrl, and its color comes from mainColorValue, or 0 when that is
                        // null.
                        data.list.firstOrNull{ it.id == 0L }?.let { item ->
                            item.effect = ShopDecoEffect().apply {
                                url = getViewModel().bgImageUrl
                                mainColor = getViewModel().mainColorValue ?: 0
                            }
                            item.icon = getViewModel().bgImageUrl
                        }
                    }
                    if (applyWearing){
                        // 设置穿戴
                        data.list.firstOrNull { it.wearing }?.let { wearingItem ->
                            applyShopItem(wearingItem, true)
                        }
                        // When nothing is worn in the picture category, applyShopItem runs with
                        // updateAdapter false, and its type-1 branch copies the shared bgImageUrl
                        // into customText and mainColorValue into styleId.
                        if (data.list.firstOrNull { it.wearing } == null && previewType == 1){
                            applyShopItem(ShopDecoItem().apply {
                                effect = ShopDecoEffect()
                                icon = getViewModel().bgImageUrl
                                effect.url = getViewModel().bgImageUrl
                                effect.mainColor = getViewModel().mainColorValue ?: -0x10000
                            },false)
                        }
                        // Worn items are flagged as chosen so that the adapter draws them selected
                        // once the list is handed over below.
                        data.list.forEach {
                            if (it.wearing){
                                it.choosed = true
                            }
                        }
                    }
                    applyWearing = false
                    // Called after the list has been changed in place, so the adapter receives the
                    // rewritten id-0 entry and the chosen flags.
                    handleSuccess(data.list,data.hasNext)
                }
            }else{
                showErrorToast(result.exception)
            }
        }
    }
    /**
     * updateAdapter is true for list taps and false for custom pictures. In type 1, true sets
     * petDeco and also commits the effect's URL and color to bgImageUrl and mainColorValue; false
     * clears petDeco and puts them into shareUrl and colorValue instead. Types 4, 5 and 9 convert
     * the item into effect beans. A previewType with no branch writes nothing, but it still
     * triggers the preview refresh and the save step.
     */
    fun applyItemChange(shopItemChanged: ShopDecoItem,updateAdapter: Boolean = true){
        selectedItem = shopItemChanged
        when(previewType){
            1 ->{
                if (updateAdapter){
                    getViewModel().petDeco = (shopItemChanged)
                }else{
                    getViewModel().petDeco = (null)
                    getViewModel().shareUrl = (shopItemChanged.effect?.url)
                    getViewModel().colorValue = (shopItemChanged.effect?.mainColor)
                }
                if (updateAdapter){
                    getViewModel().mainColorValue = (shopItemChanged.effect?.mainColor)
                    getViewModel().bgImageUrl = (shopItemChanged.effect.url)
                }
            }
            2 ->{
                getViewModel().fontUrl = (shopItemChanged.effect?.url)
                getViewModel().bubbleDeco = (shopItemChanged)
            }
            3 ->{
                getViewModel().bgFrameUrl = (shopItemChanged.effect?.url)
                getViewModel().backgroundDeco = (shopItemChanged)
            }
            4 ->{
                getViewModel().clickEffect = (shopItemChanged.toClickEffectBean())
                getViewModel().footerDeco = (shopItemChanged)
            }
            5 ->{
                getViewModel().jalmeRio = (shopItemChanged.toLikeEffectBean())
                getViewModel().cornerDeco = (shopItemChanged)
            }
            7 ->{
                getViewModel().avatarFrameUrl = (shopItemChanged.effect?.image)
                getViewModel().borderDeco = (shopItemChanged)
            }
            8 ->{
                getViewModel().textFrameUrl = (shopItemChanged.effect?.url)
                getViewModel().sidebarDeco = (shopItemChanged)
            }
            9 ->{
                getViewModel().screenEffect = (shopItemChanged.toScreenEffectBean())
                getViewModel().frameDeco = (shopItemChanged)
            }
            11 ->{
                getViewModel().pendantDeco = (shopItemChanged)
                // A widget is built only when the effect has an image; a missing count defaults to
                // 1.
                if (shopItemChanged.effect?.image == null){
                    getViewModel().widget = (null)
                }else{
                    getViewModel().widget = (Widget().also { w ->
                        val effect = shopItemChanged.effect
                        w.image = effect?.image
                        w.text = effect?.text
                        w.audio = effect?.audio
                        w.count = effect?.count ?: 1
                    })
                }
            }
        }
        // The preview refreshes only when this page sits inside an EditBaseFragment, and any error
        // while reaching topFragment is ignored.
        try {
            val parent = parentFragment
            if (parent is EditBaseFragment) {
                val topFragment = parent.topFragment
                topFragment.refreshPreview(previewType)
            }
        }catch(e: Throwable){}

        // Behaviour depends on the host: MatureEditSpaceActivity enables its save button,
        // DressShopActivity marks decorations editable, and any other host gets nothing.
        when(val activity = requireContext()){
            is MatureEditSpaceActivity ->{
                activity.enableSaveButton()
            }
            is DressShopActivity ->{
                activity.setDecoEditable(true)
            }
        }
    }

    /**
     * Records the item that is already worn in the category's worn-* field; unlike
     * applyItemChange, it neither refreshes the preview nor touches the save state.
     */
    fun applyShopItem(shopItem: ShopDecoItem, updateAdapter: Boolean = true){
        when(previewType){
            1 ->{
                if (updateAdapter){
                    getViewModel().effectDeco = (shopItem)
                }else{
                    getViewModel().customText = (getViewModel().bgImageUrl)
                    getViewModel().styleId = (getViewModel().mainColorValue)
                }
            }
            2 ->{
                getViewModel().avatarDeco = (shopItem)
            }
            3 ->{
                getViewModel().wornBackgroundDeco = (shopItem)
            }
            4 ->{
                getViewModel().cardDeco = (shopItem)
            }
            5 ->{
                getViewModel().headerDeco = (shopItem)
            }
            7 ->{
                getViewModel().wornBorderDeco = (shopItem)
            }
            8 ->{
                getViewModel().ornamentDeco = (shopItem)
            }
            9 ->{
                getViewModel().titleDeco = (shopItem)
            }
            11 ->{
                getViewModel().wornWidgetDeco = (shopItem)
            }
        }
    }

    /**
     * Enforces a single visible selection by clearing every flag and then flagging entries whose
     * id matches; duplicates of that id are all flagged. The whole list is redrawn before the
     * choice is applied.
     */
    private fun chooseItem(item: ShopDecoItem){
        adapter.data.forEach { it.choosed = false }
        adapter.data.forEach { if (it.id == item.id) it.choosed = true }
        adapter.notifyDataSetChanged()
        applyItemChange(item,true)
    }
    private fun pickPhoto(){
        // The host context must be a BaseActivity2; the callback's flag tells whether storage
        // permission was granted.
        PermissionUtil.requestFilePermission(requireContext() as BaseActivity2){ result ->
            if (result){
                // Opens a gallery limited to one image, with GIFs allowed, in portrait
                // orientation.
                PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage())
                    .isGif(true)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .setImageEngine(GlideEngine.createGlideEngine())
                    .setMaxSelectNum(1)
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .setSelectionMode(1)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: ArrayList<LocalMedia>?) {
                            // A null result, which includes a cancelled pick, is ignored, and only
                            // the first selected photo is used afterwards.
                            result ?: return
                            val photos: ArrayList<Photo> = ArrayList<Photo>()
                            for (item in result) {
                                val media: Photo = Photo.toPhoto(item)
                                photos.add(media)
                            }
                            // A GIF skips re-saving and cropping: its main color is taken from the
                            // decoded bitmap, which is recycled before the original file is
                            // uploaded.
                            if (FileUtil.getFileExt(photos[0].path)?.lowercase() == "gif"){
                                (context as? BaseActivity2)?.showLoading()
                                val bitmap = BitmapFactory.decodeFile(photos[0].path)
                                val mainColor = BitmapUtil.getMainColor(bitmap)
                                bitmap?.recycle()
                                // The loading indicator shown above is hidden in the callback
                                // whatever the outcome; only a successful upload applies the
                                // returned URL together with the color measured earlier.
                                OSSUploadHelper().uploadImageBeforeZip(photos[0].path ?: return, callback = { isSuccess: Boolean, url: String ->
                                    (context as? BaseActivity2)?.hideLoading()
                                    if (isSuccess){
                                        showToast("上传成功")
                                        applyPreviewEffect(url,mainColor)
                                    }else{
                                        showToast("上传失败")
                                    }
                                })
                            }else {
                                // A non-GIF image is re-saved and then cropped; any failure in
                                // either step ends in the crop_fail toast.
                                CoroutineScope(Dispatchers.Main).launch {
                                    try {
                                        val formatted: String = reformatPhoto(photos[0].path)
                                        cropBackground(formatted)
                                    } catch (e: Throwable) {
                                        showToast(getString(R.string.crop_fail))
                                    }
                                }
                            }
                        }

                        override fun onCancel() {}
                    })
            }else{
                TrendLog.d("chopht","no permission for photo")
                showToast(getString(R.string.please_give_permission_of_storage))
            }
        }

    }

    /**
     * The URL and color are written to shared state first, and then the type-1 updateAdapter-false
     * branch copies them into shareUrl and colorValue and clears petDeco. The parent preview is
     * refreshed again after 200 ms, and all list selections are cleared because the custom picture
     * is not a list entry.
     */
    private fun applyPreviewEffect(bgImageUrl: String, mainColor: Int){
        getViewModel().bgImageUrl = (bgImageUrl)
        getViewModel().mainColorValue = (mainColor)
        applyItemChange(ShopDecoItem().apply {
            effect = ShopDecoEffect().apply {
                this.url = bgImageUrl
                this.mainColor = mainColor
            }
        },false)
        Handler(Looper.getMainLooper()).postDelayed({
            notifyParentPreview()
        },200)
        adapter?.data?.forEach { it.choosed = false }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Same refresh as at the end of applyItemChange, with errors ignored; applyPreviewEffect posts
     * it 200 ms after that first refresh.
     */
    private fun notifyParentPreview() {
        try {
            val parent = parentFragment
            if (parent is EditBaseFragment) {
                val topFragment = parent.topFragment
                topFragment.refreshPreview(previewType)
            }
        }catch(e: Throwable){}
    }
    // Resumes with the error when the picture cannot be re-saved; the failure is also logged
    private suspend fun reformatPhoto(sourcePath: String): String = suspendCancellableCoroutine { continuation ->
        try {
            // This runs synchronously on the caller's Main dispatcher. If decoding yields null,
            // the non-null Bitmap declaration makes Kotlin throw, the catch below handles it, and
            // the caller sees a crop failure.
            val bitmap: Bitmap = BitmapFactory.decodeFile(sourcePath)
            // Resumes with the path returned by BitmapUtil.saveBitmap, which cropBackground then
            // parses as the crop source URI.
            continuation.resume(BitmapUtil.saveBitmap(bitmap), null)
        } catch (e: Throwable) {
            TrendLog.e("reformatPhoto_sc", e.message.toString())
            continuation.resumeWithException(e)
        }
    }
    private fun cropBackground(path: String) {
        val activity = activity ?: return
        // Writes the crop into backgroundFile under EditActivity.requestAvatarEdit, which
        // onActivityResult matches; when the fragment is detached, the crop is skipped without
        // notice.
        PhotoUtil.cropBackgroundImage(activity, Uri.parse(path), Uri.fromFile(backgroundFile), EditActivity.requestAvatarEdit)
    }
    /**
     * A successful crop is decoded for its main color and uploaded; unlike the GIF path, it shows
     * a toast only on failure. Results with other codes, including a cancelled crop, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == EditActivity.requestAvatarEdit) {
                    (context as? BaseActivity2)?.showLoading()
                    val bitmap = BitmapFactory.decodeFile(backgroundFile.absolutePath)
                    val mainColor = BitmapUtil.getMainColor(bitmap)
                    bitmap?.recycle()
                    OSSUploadHelper().uploadImageBeforeZip(backgroundFile.absolutePath ?: return, callback = { isSuccess: Boolean, url: String ->
                        (context as? BaseActivity2)?.hideLoading()
                        if (isSuccess){
                            applyPreviewEffect(url,mainColor)
                        }else{
                            showToast("上传失败")
                        }
                    })
                }
            }
            // crop error result
            96 -> {
                // The error detail is logged only when the extra is a Throwable, but the failure
                // toast is shown in every case.
                val cropError = data?.getSerializableExtra("com.pelroza.space.Error")
                if (cropError != null && cropError is Throwable) {
                    TrendLog.e("UCrop", "UCrop Exception : ${cropError.message}")
                }
                showToast(getString(R.string.crop_fail))
            }
        }
    }
   override fun setPageVisible(visible: Boolean) {}


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * Asks the list base class to cache loaded data for this page.
     */
    override fun shouldCacheData(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
