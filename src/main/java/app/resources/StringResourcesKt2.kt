/*
 * Declares lazily built string resources, each locating one entry inside two packed string files:
 * the en-qualified values-en file and the unqualified values file. Each StringResource pairs an id
 * and key with two ResourceItems whose numbers are a byte offset and a size. At lookup the library
 * takes the item matching the current language, otherwise the unqualified one. Entries sit back to
 * back, mostly in key order, so each offset is the previous offset plus its size plus one. Since
 * en and default texts differ in length, the two files' offsets drift apart, and resizing one
 * entry shifts every later offset in its file.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package app.resources

import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

/**
 * The lazy delegate builds the StringResource on first read and caches it, so the ResourceItem set
 * is created once per property rather than on every access.
 */
val Res.string.ai_quota_exceeded_message: StringResource by lazy {
      // Both files start with this entry at byte 10. The en text takes 133 bytes and the default
      // 121, so the next entry starts at 144 and 132 respectively.
      StringResource(
  "string:ai_quota_exceeded_message",
    "ai_quota_exceeded_message",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      10,
      133
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      10,
      121
    )
  )
  )
}

/**
 * Offsets 144 and 132 come from 10+133+1 and 10+121+1. The sizes match here, so the 12-byte gap
 * between the two files carries forward unchanged.
 */
val Res.string.app_name: StringResource by lazy {
      StringResource(
  "string:app_name",
    "app_name",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      144,
      28
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      132,
      28
    )
  )
  )
}

/**
 * En 144+28+1=173 and default 132+28+1=161. Equal sizes of 46 again keep the 12-byte gap.
 */
val Res.string.item_type_product_name: StringResource by lazy {
      StringResource(
  "string:item_type_product_name",
    "item_type_product_name",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      173,
      46
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      161,
      46
    )
  )
  )
}

/**
 * The default size 43 exceeds the en size 35, so after this entry the gap closes from 12 to 4: the
 * next offsets are 256 and 252.
 */
val Res.string.rating_button_later: StringResource by lazy {
      StringResource(
  "string:rating_button_later",
    "rating_button_later",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      220,
      35
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      208,
      43
    )
  )
  )
}

/**
 * The default size 50 against the en size 46 closes the remaining gap of 4, so both files place
 * the next entry at 303.
 */
val Res.string.rating_button_rate_now: StringResource by lazy {
      StringResource(
  "string:rating_button_rate_now",
    "rating_button_rate_now",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      256,
      46
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      252,
      50
    )
  )
  )
}

/**
 * From 303 the four emoji entries have the same offset and size in both files, so each pair of
 * items reads the same byte range in different files, e.g. 303+36+1=340.
 */
val Res.string.rating_emoji_days_30: StringResource by lazy {
      StringResource(
  "string:rating_emoji_days_30",
    "rating_emoji_days_30",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      303,
      36
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      303,
      36
    )
  )
  )
}

/**
 * 340+32+1=373 in both files for the next entry.
 */
val Res.string.rating_emoji_default: StringResource by lazy {
      StringResource(
  "string:rating_emoji_default",
    "rating_emoji_default",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      340,
      32
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      340,
      32
    )
  )
  )
}

/**
 * Keys sort character by character, so items_100 comes before items_30 because '1' precedes '3'.
 * 373+38+1=412.
 */
val Res.string.rating_emoji_items_100: StringResource by lazy {
      StringResource(
  "string:rating_emoji_items_100",
    "rating_emoji_items_100",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      373,
      38
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      373,
      38
    )
  )
  )
}

/**
 * 412+37+1=450 is where the first message entry starts in both files.
 */
val Res.string.rating_emoji_items_30: StringResource by lazy {
      StringResource(
  "string:rating_emoji_items_30",
    "rating_emoji_items_30",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      412,
      37
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      412,
      37
    )
  )
  )
}

/**
 * Message texts are long, 294 bytes en and 310 default, so the files diverge again. The default
 * runs 16 bytes ahead, with next offsets 745 and 761.
 */
val Res.string.rating_message_days_30: StringResource by lazy {
      StringResource(
  "string:rating_message_days_30",
    "rating_message_days_30",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      450,
      294
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      450,
      310
    )
  )
  )
}

/**
 * En 745+70+1=816 and default 761+58+1=820. The shorter default text shrinks the gap to 4.
 */
val Res.string.rating_message_default: StringResource by lazy {
      StringResource(
  "string:rating_message_default",
    "rating_message_default",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      745,
      70
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      761,
      58
    )
  )
  )
}

/**
 * 816+296+1=1113 en and 820+300+1=1121 default, so the gap becomes 8.
 */
val Res.string.rating_message_items_100: StringResource by lazy {
      StringResource(
  "string:rating_message_items_100",
    "rating_message_items_100",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      816,
      296
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      820,
      300
    )
  )
  )
}

/**
 * 1113+279+1=1393 and 1121+287+1=1409, so the gap grows to 16 before the title entries.
 */
val Res.string.rating_message_items_30: StringResource by lazy {
      StringResource(
  "string:rating_message_items_30",
    "rating_message_items_30",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1113,
      279
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1121,
      287
    )
  )
  )
}

/**
 * This title is larger in the default file (76 against 68), so the gap grows to 24: the next
 * offsets are 1462 and 1486.
 */
val Res.string.rating_title_days_30: StringResource by lazy {
      StringResource(
  "string:rating_title_days_30",
    "rating_title_days_30",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1393,
      68
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1409,
      76
    )
  )
  )
}

/**
 * 1462+52+1=1515 en and 1486+60+1=1547 default, a gap of 32.
 */
val Res.string.rating_title_default: StringResource by lazy {
      StringResource(
  "string:rating_title_default",
    "rating_title_default",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1462,
      52
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1486,
      60
    )
  )
  )
}

/**
 * 1515+66+1=1582 and 1547+70+1=1618, a gap of 36.
 */
val Res.string.rating_title_items_100: StringResource by lazy {
      StringResource(
  "string:rating_title_items_100",
    "rating_title_items_100",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1515,
      66
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1547,
      70
    )
  )
  )
}

/**
 * 1582+65+1=1648 and 1618+69+1=1688, so the version entries start 40 bytes apart.
 */
val Res.string.rating_title_items_30: StringResource by lazy {
      StringResource(
  "string:rating_title_items_30",
    "rating_title_items_30",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1582,
      65
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1618,
      69
    )
  )
  )
}

/**
 * 1648+57+1=1706 and 1688+61+1=1750 give a gap of 44, which the remaining entries keep because
 * their sizes match in both files.
 */
val Res.string.version_update_btn_ignore: StringResource by lazy {
      StringResource(
  "string:version_update_btn_ignore",
    "version_update_btn_ignore",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1648,
      57
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1688,
      61
    )
  )
  )
}

/**
 * Size 40 in both files gives 1706+40+1=1747 and 1750+40+1=1791.
 */
val Res.string.version_update_btn_later: StringResource by lazy {
      StringResource(
  "string:version_update_btn_later",
    "version_update_btn_later",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1706,
      40
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1750,
      40
    )
  )
  )
}

/**
 * 1747+49+1=1797 and 1791+49+1=1841.
 */
val Res.string.version_update_btn_update: StringResource by lazy {
      StringResource(
  "string:version_update_btn_update",
    "version_update_btn_update",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1747,
      49
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1791,
      49
    )
  )
  )
}

/**
 * 1797+64+1=1862 and 1841+60+1=1902 are where common_cancel begins in each file.
 */
val Res.string.version_update_title_fmt: StringResource by lazy {
      StringResource(
  "string:version_update_title_fmt",
    "version_update_title_fmt",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1797,
      64
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1841,
      60
    )
  )
  )
}

/** Plain "Cancel", appended after the last entry of both files (one newline between entries). */
val Res.string.common_cancel: StringResource by lazy {
      // Another entry added after this one under the same layout would start at 1862+29+1=1892 in
      // the en file and 1902+29+1=1932 in the default file, so both items need their own offsets.
      StringResource(
  "string:common_cancel",
    "common_cancel",
    setOf(
        ResourceItem(
      setOf(LanguageQualifier("en")),
      "composeResources/productmanager.composeapp.generated.resources/values-en/string.commonMain.cvr",
      1862,
      29
    ),
        ResourceItem(
      setOf(),
      "composeResources/productmanager.composeapp.generated.resources/values/string.commonMain.cvr",
      1902,
      29
    )
  )
  )
}
