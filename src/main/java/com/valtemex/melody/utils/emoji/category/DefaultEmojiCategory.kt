/*
 * Supplies one emoji category whose entries come from a fixed comma-separated list of bracketed
 * names, using the app name and launcher icon as its label and icon.
 */
package com.valtemex.melody.utils.emoji.category

import com.valtemex.melody.R
import com.vanniktech.emoji.emoji.Emoji
import com.vanniktech.emoji.emoji.EmojiCategory

class DefaultEmojiCategory : EmojiCategory {


    /**
     * Each token is a name wrapped in square brackets, and tokens are separated by commas with no
     * spaces; a comma inside a name would split it.
     */
    val emojisStr = "[微笑],[呲牙],[摸头],[666],[哇],[亲亲],[啵啵],[破涕为笑],[笑哭],[打call],[耶],[坏笑],[机智]," +
            "[加油],[奸笑],[偷笑],[吃瓜],[好的],[酷],[听歌],[我想静静],[闭嘴],[捂脸],[打脸],[流泪],[泪两行],[捂嘴哭],[可怜],[委屈]," +
            "[皱眉],[抠鼻],[做鬼脸],[汗],[翻白眼],[敲打],[咒骂],[生病],[恐惧],[天啊],[疑问],[裂开],[再见],[叹气],[气呼呼],[睡]," +
            "[要抱抱],[辣眼睛],[我想开了],[冲！],[菜汪D],[送花花],[摸鱼],[举手],[收到],[呆无辜],[黑脸],[奋斗L],[星星眼L],[委屈L]," +
            "[哼哼L],[哭哭L],[无语L],[震惊L],[贴贴L],[开心L],[比心L],[夸夸L],[送花L],[晚安L],[变形L],[对手指L],[方了L],[哒咩L]," +
            "[撇嘴L],[懵L],[啥L],[升天L],[秃头L],[不懂L],[大哭L],[没脸了L],[疑问L],[emmL],[白眼L],[2023L]," +
            "[派对R],[微笑R],[666R],[喝奶茶R],[自拍R],[嘿嘿R],[奸笑R],[做鬼脸R],[翻白眼R],[黑薯问号R],[无奈R],[睡R],[哭泣R]," +
            "[旺柴],[比心D],[笑D],[棒D],[眼神发光D],[抽烟D],[如花D],[送花D],[托脸D],[豆豆眼D],[敷面膜D],[裂开D],[流泪D]," +
            "[喷鼻血D],[秃头D],[吐血D],[震惊],[抱抱],[比心],[强],[酸],[玫瑰],[凋谢],[送你小红花],[一起加油],[爱心],[心碎],[红唇]," +
            "[暗中观察],[绝],[赞],[优秀],[正],[给力],[围观],[+1],[yyds],[emo],[去污粉],[胜利],[爱你],[格局小了],[拜拜],[勾引]," +
            "[太阳],[晚安],[庆祝],[蛋糕],[礼物],[烟花],[羞羞],[猪头],[跳舞],[眼睛],[便便],[禁]"

    override fun getCategoryName(): Int {
        return R.string.app_name
    }

    /**
     * Each token becomes an Emoji built from the whole token and from the token with its first and
     * last characters removed, e.g. "[666]" and "666".
     */
    private fun genEmojisWithStrings(): List<Emoji> {
        val emojisWithStrings = mutableListOf<Emoji>()
        val emojiArray = emojisStr.split(",")
        emojiArray.forEach { emoji ->
            emojisWithStrings.add(Emoji(emoji, emoji.substring(1, emoji.length - 1)))
        }
        return emojisWithStrings
    }

    /**
     * The list is rebuilt from the string on every call.
     */
    override fun getEmojis(): kotlin.Array<Emoji> {
        return genEmojisWithStrings().toTypedArray()
    }

    override fun getIcon(): Int {
        return R.mipmap.ic_launcher
    }
}
