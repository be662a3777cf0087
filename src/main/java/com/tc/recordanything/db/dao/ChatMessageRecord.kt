/*
 * ORMLite entity for the chat_message_records table, with one row per chat message; msgType tells
 * a user message from a model reply using the companion constants. Most columns are public
 * nullable properties. productJson is private and is read through a getter that turns null into an
 * empty string. ORMLite builds rows with the empty constructor, while callers can fill every
 * column except id at once with the long one.
 */
package com.tc.recordanything.db.dao

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.tc.recordanything.db.DatabaseUpgradeUtil
import java.util.Date

@DatabaseTable(tableName = "chat_message_records")
class ChatMessageRecord : BaseDaoBean {
    companion object {
        // 消息类型常量
        /** 消息类型：用户消息 */
        const val TYPE_USER_MESSAGE: Int = 0

        /** 消息类型：模型回复 */
        const val TYPE_MODEL_RESPONSE: Int = 1
    }

    /**
     * Stays 0 on a new object; ORMLite fills in the generated value when the row is inserted.
     */
    @DatabaseField(generatedId = true)
    var id: Int = 0

    /** 消息ID */
    @DatabaseField
    var msgId: String? = null



    /** 用户输入 */
    @DatabaseField
    var userInput: String? = null

    /** 消息类型：0=用户消息 1=模型回复 @see TYPE_USER_MESSAGE */
    @DatabaseField
    var msgType: Int = 0

    /** 模型处理结果 */
    @DatabaseField
    var modelResponse: String? = null

    /** 最终展示文本 */
    @DatabaseField
    var finalDisplayText: String? = null

    /** 商品信息的JSON字符串 */
    @DatabaseUpgradeUtil.SinceVersion(16)
    @DatabaseField
    private var productJson: String? = null

    /**
     * Callers never get null from this getter: a null column comes back as an empty string.
     */
    fun getProductJson(): String {
        return productJson ?: ""
    }

    /**
     * Stores null as given; the getter above hides it.
     */
    fun setProductJson(value: String?) {
        productJson = value
    }

    /** 意图名称 */
    @DatabaseField
    var intentName: String? = null

    /** 请求时间 */
    @DatabaseField
    var requestTime: Date? = null

    /** 响应时间 */
    @DatabaseField
    var responseTime: Date? = null






    /** 记录创建时间 */
    @DatabaseField
    var createTime: Date? = null

    /** 记录更新时间 */
    @DatabaseField
    var updateTime: Date? = null

    // 空构造函数，用于ORMLite
    constructor() : super()

    // 带参数的构造函数
    constructor(
        msgId: String?,
        userInput: String?,
        msgType: Int,
        modelResponse: String?,
        finalDisplayText: String?,
        productJson: String?,
        intentName: String?,


        requestTime: Date?,
        responseTime: Date?,

        createTime: Date?,
        updateTime: Date?
    ) : super() {
        // id is not assigned, so objects built here are inserted as new rows with a generated id.
        this.msgId = msgId
        this.userInput = userInput
        this.msgType = msgType
        this.modelResponse = modelResponse
        this.finalDisplayText = finalDisplayText
        this.productJson = productJson
        this.intentName = intentName


        this.requestTime = requestTime
        this.responseTime = responseTime

        this.createTime = createTime
        this.updateTime = updateTime
    }





    /**
     * productJson is left out of this text, and null fields print as the word null.
     */
    override fun toString(): String {
        return "ChatMessageRecord{" +
                "id=" + id +
                ", msgId='" + msgId + '\'' +
                ", msgType=" + msgType +
                ", userInput='" + userInput + '\'' +
                ", modelResponse='" + modelResponse + '\'' +
                ", finalDisplayText='" + finalDisplayText + '\'' +
                ", intentName='" + intentName + '\'' +
                ", requestTime=" + requestTime +
                ", responseTime=" + responseTime +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}'
    }
}
