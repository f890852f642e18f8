/*
 * Gives each named event a distinct int code by handing out the next value of one private static
 * counter as each field initializes. Java runs static initializers in textual order, so the first
 * field gets 0, the next gets 1, and so on, giving 190 codes numbered 0 to 189. A code's value
 * depends only on its position in the list. Reading any field first triggers class initialization,
 * which fills every field at once.
 */
package com.garbenor.gocom;

/**
 * The class holds only static fields. The codes are not compile-time constants, because their
 * initializers read and update a variable. As a result they cannot be used as case labels in a
 * switch, and they are read from this class at run time rather than copied into callers.
 */
public class EventCode {
	
	/**
	 * Starts at the default 0 and is post-incremented once per field below. After class
	 * initialization it holds the number of codes issued (190), which is also the value the next
	 * added field would receive. It is private and nothing here resets it, so each code is
	 * assigned exactly once per class load.
	 */
	private static int CODE_INC;	

	
	/**
	 * Being first, this field gets 0. The post-increment returns the old value before raising the
	 * counter, so CODE_INC becomes 1 for the next field.
	 */
	public static final int GC_Login = CODE_INC++;
	/**
	 * Gets 1. Inserting a field anywhere above a constant shifts it and every later one up by one.
	 * A code stored outside the running process, for example in a database or a message, can
	 * therefore come back meaning a different event under a reordered list.
	 */
	public static final int GC_LoginActivityCreated = CODE_INC++;
	public static final int GC_GetUploadURLPrefix = CODE_INC++;
	public static final int GC_GetAsURLPrefix = CODE_INC++;
	public static final int GC_GetORG = CODE_INC++;
	public static final int GC_GetDomain = CODE_INC++;
	public static final int GC_SearchORG = CODE_INC++;
	public static final int GC_GetAddressBooks = CODE_INC++;
	public static final int GC_GetWhitelist = CODE_INC++;
	public static final int GC_GetWhitelistLocal = CODE_INC++;
	public static final int GC_CheckWhitelist = CODE_INC++;
	public static final int GC_AddressBooksChanged = CODE_INC++;
	public static final int GC_GetKeyWords = CODE_INC++;
	public static final int GC_IsInAddressBooks = CODE_INC++;
	public static final int GC_AddAddressBooks = CODE_INC++;
	public static final int GC_RequestWhitelist = CODE_INC++;
	public static final int GC_WhitelistApproved = CODE_INC++;
	public static final int GC_WhitelistApprove = CODE_INC++;
	public static final int GC_AddAddressBooksEx = CODE_INC++;
	public static final int GC_DeleteAddressBooks = CODE_INC++;
	public static final int GC_DownloadAvatar = CODE_INC++;
	public static final int GC_UploadAvatar = CODE_INC++;
	public static final int GC_UploadGroupAvatar = CODE_INC++;
	public static final int GC_UploadBigAvatar = CODE_INC++;
	public static final int GC_UploadGroupBigAvatar = CODE_INC++;
	public static final int GC_CheckBulletin = CODE_INC++;
	public static final int GC_CheckNews = CODE_INC++;
	/**
	 * The 28 fields from GC_Login to here take 0 to 27. The four fields below with Chinese
	 * comments continue at 28 to 31.
	 */
	public static final int GC_CheckSysMsg = CODE_INC++;
	// 签名
	public static final int GC_GetSign = CODE_INC++;
	// 获取好友接受消息设置
	public static final int GC_GetReciveMessageSetting = CODE_INC++;
	// 修改好友接受消息设置
	public static final int GC_SetReciveMessageSetting = CODE_INC++;
	// 修改签名
	public static final int GC_SetSign = CODE_INC++;
	
	/**
	 * Continues directly after GC_SetSign at 32. This block runs to DB_SaveMessageId at 64 with no
	 * gap, since blank lines and comments between groups do not consume a value.
	 */
	public static final int DB_SaveToFolder = CODE_INC++;
	public static final int DB_ReadFolder = CODE_INC++;
	public static final int DB_DeleteFileItem = CODE_INC++;
	public static final int DB_SaveMessage = CODE_INC++;
	public static final int DB_SavePushCompare = CODE_INC++;
	public static final int DB_SaveMoments = CODE_INC++;
	public static final int DB_DeleteMoments = CODE_INC++;
	public static final int DB_ReadMoments = CODE_INC++;
	public static final int DB_MomentsTableCheck = CODE_INC++;
	public static final int DB_MomentsUnSend = CODE_INC++;
	public static final int DB_FreshMomentsUnSend = CODE_INC++;
	public static final int DB_SaveComments = CODE_INC++;
	public static final int DB_DeleteComments = CODE_INC++;
	public static final int DB_ReadComments = CODE_INC++;
	/**
	 * Comments_Change and Comments_Changed sit inside the DB_ run and take 46 and 47. The value
	 * follows position, not prefix, so codes are not grouped into numeric ranges by name.
	 */
	public static final int Comments_Change = CODE_INC++;
	public static final int Comments_Changed = CODE_INC++;
	public static final int DB_ReadMessage = CODE_INC++;
	public static final int DB_ReadPhotosMessage = CODE_INC++;
	public static final int DB_DeleteMessage = CODE_INC++;
	public static final int DB_ReadLastMessage = CODE_INC++;
	public static final int DB_ReadMessageCount = CODE_INC++;
	public static final int DB_ReadRecentChat = CODE_INC++;
	public static final int DB_ReadWhitelistValidate = CODE_INC++;
	public static final int DB_SaveWhitelistValidate = CODE_INC++;
	public static final int DB_DeleteWhitelistValidate = CODE_INC++;
	public static final int DB_SaveRecentChat = CODE_INC++;
	public static final int DB_DeleteRecentChat = CODE_INC++;
	public static final int DB_SaveUserBaseInfo = CODE_INC++;
	public static final int DB_ReadUserBaseInfo = CODE_INC++;
	public static final int DB_ReadVCard = CODE_INC++;
	public static final int DB_SaveVCard = CODE_INC++;
	public static final int DB_ReadMessageId = CODE_INC++;
	public static final int DB_SaveMessageId = CODE_INC++;
	
	/**
	 * Starts at 65, after the 33 fields from DB_SaveToFolder to DB_SaveMessageId. This block runs
	 * to DownloadChatFilePerChanged at 90.
	 */
	public static final int AppBackground = CODE_INC++;
	public static final int AppForceground = CODE_INC++;
	public static final int HandleRecentChat= CODE_INC++;//事件定义:通过最近聊天列表，聊天等设置未读消息数等操作
	public static final int UnreadMessageCountChanged = CODE_INC++;
	public static final int UnreadNewMonent= CODE_INC++;
	public static final int ClearUnreadNewMonentDot= CODE_INC++;
	public static final int ClearUnreadCommentDot= CODE_INC++;
	public static final int RecentChatChanged= CODE_INC++;
	public static final int DownloadChatPhoto = CODE_INC++;
	public static final int DownloadChatThumbPhoto = CODE_INC++;
	public static final int DownloadChatPhotoPercentChanged = CODE_INC++;
	public static final int DownloadChatThumbPhotoPercentChanged = CODE_INC++;
	public static final int UploadChatPhoto = CODE_INC++;
	public static final int UploadChatPhotoPercentChanged = CODE_INC++;
	public static final int DownloadChatVoice = CODE_INC++;
	public static final int UploadChatVoice = CODE_INC++;
	public static final int UploadChatVideo = CODE_INC++;
	public static final int UploadChatVideoPercentChanged = CODE_INC++;
	public static final int DownloadChatVideo = CODE_INC++;
	public static final int DownloadChatVideoThumb = CODE_INC++;
	public static final int DownloadChatVideoPerChanged = CODE_INC++;
	public static final int DownloadChatVideoThumbPerChanged = CODE_INC++;
	public static final int UploadChatFile=CODE_INC++;
	public static final int UploadChatFilePerChanged = CODE_INC++;
	public static final int DownloadChatFile=CODE_INC++;
	public static final int DownloadChatFilePerChanged = CODE_INC++;
	
	/**
	 * The four voice playback codes take 91 to 94.
	 */
	public static final int VoicePlayStarted = CODE_INC++;
	public static final int VoicePlayErrored = CODE_INC++;
	public static final int VoicePlayCompletioned = CODE_INC++;
	public static final int VoicePlayStoped = CODE_INC++;
	
	/**
	 * IM_LoginStart is 95. The following run through Download_BIZ_IMAGE covers 61 fields, 95 to
	 * 155, including the Upload_, Moment_ and ISSUE_ names mixed in among the IM_ ones.
	 */
	public static final int IM_LoginStart = CODE_INC++;
	public static final int IM_Login = CODE_INC++;
	public static final int IM_Register = CODE_INC++;
	public static final int IM_ReSetPwd = CODE_INC++;
	public static final int IM_GetRegValidateCode = CODE_INC++;
	public static final int IM_Pwd_Error = CODE_INC++;
	public static final int IM_LoginOuted = CODE_INC++;
	public static final int IM_Conflict = CODE_INC++;
	public static final int IM_StatusQuery = CODE_INC++;
	public static final int IM_ConnectionInterrupt = CODE_INC++;
	public static final int IM_ReceiveMessage = CODE_INC++;
	public static final int IM_SendMessageStart = CODE_INC++;
	public static final int IM_SendMessage = CODE_INC++;
	public static final int IM_SendMessageSuccess = CODE_INC++;
	public static final int IM_MessageIsSending = CODE_INC++;//发送前预判断状态，等待发送成功
	public static final int IM_MessageIsSendSuccess = CODE_INC++;//发送后判断状态，发送成功，刷新状态
	public static final int IM_LoadVCard = CODE_INC++;
	public static final int IM_LoadVCardBatStart = CODE_INC++;
	public static final int IM_LoadVCardBatEnd = CODE_INC++;
	public static final int IM_SaveVCard = CODE_INC++;
	public static final int IM_GetGroup = CODE_INC++;
	public static final int Upload_MomentPhotos= CODE_INC++;
	public static final int Moment_SendStart= CODE_INC++;//定义，发单状态请求放在队尾
	public static final int Upload_MomentPhotoSuccess= CODE_INC++;
	public static final int Upload_MomentPhotoFail= CODE_INC++;
	public static final int START_ISSUE_MOMENT = CODE_INC++;
	public static final int ISSUE_SUCEED = CODE_INC++;
	public static final int ISSUE_FAIL = CODE_INC++;
	public static final int ISSUE_SUCEED_FROMGROUP = CODE_INC++;
	public static final int IM_GetMoments = CODE_INC++;
	public static final int IM_GetMoments_Detail = CODE_INC++;
	public static final int IM_GetOfflineMoments = CODE_INC++;
	public static final int IM_PublishComment = CODE_INC++;
	public static final int IM_Praise = CODE_INC++;
	public static final int IM_MsgDetailInfo = CODE_INC++;
	public static final int IM_MsgDetailInfoEnd = CODE_INC++;
	public static final int IM_DeleteComment = CODE_INC++;
	public static final int IM_DeleteMoment = CODE_INC++;
	public static final int IM_GetMomentsEnd = CODE_INC++;
	public static final int IM_GetMonentsMsg_DOWN = CODE_INC++;
	public static final int IM_GETMONENTSMSG_UP = CODE_INC++;
	public static final int IM_GetGroupMember = CODE_INC++;//单群消息加载
	public static final int IM_GetGroupInfo = CODE_INC++;
	public static final int IM_GetGroupInfoEx = CODE_INC++;
	public static final int IM_GetGroupType = CODE_INC++;
	public static final int IM_GetGroupMembersForDetail = CODE_INC++;
	public static final int IM_IsSelfInGroup = CODE_INC++;
	public static final int IM_CreateGroup = CODE_INC++;
	public static final int IM_ChangeGroupName = CODE_INC++;
	public static final int IM_ChangeGroupInfo = CODE_INC++;
	public static final int IM_AddGroupMember = CODE_INC++;
	public static final int IM_DeleteGroupMember = CODE_INC++;
	public static final int IM_SetGrpManager = CODE_INC++;
	public static final int IM_UpdateGM = CODE_INC++;
	public static final int IM_ExitGroup = CODE_INC++;
	public static final int IM_ExitToDismissGroup = CODE_INC++;
	public static final int IM_DismissGroup = CODE_INC++;
	public static final int IM_SelfKickedDiscussion = CODE_INC++;
	public static final int IM_SelfInvitedDiscussion = CODE_INC++;
	public static final int IM_GetUnreadMessages = CODE_INC++;
	public static final int Download_BIZ_IMAGE = CODE_INC++;
	
	/**
	 * Resumes at 156 and runs to BIZ_DownloadRightImage at 161.
	 */
	public static final int BIZ_GetUnreadMessages = CODE_INC++;
	public static final int APP_Updata = CODE_INC++;
	public static final int APP_Updata_Handle = CODE_INC++;
	public static final int BIZ_DownloadMeun = CODE_INC++;
	public static final int START_WEBVIEW = CODE_INC++;
	public static final int BIZ_DownloadRightImage = CODE_INC++;
	
	//广播处理
	public static final int APP_Download = CODE_INC++;
	/**
	 * APP_Download above takes 162, so this is 163 and BIZ_DownloadItemImage is 165.
	 */
	public static final int BIZ_DownloadImage = CODE_INC++;
	public static final int INFO_DownloadImage = CODE_INC++;
	public static final int BIZ_DownloadItemImage = CODE_INC++;
	
	//最近聊天列表监听
	public static final int Recent_ContentChange = CODE_INC++;
	
	//邮件
	public static final int SendEmail_File = CODE_INC++;
	/**
	 * SendEmail_File above is 167, this is 168, and ReceiveChat_File below is 169.
	 */
	public static final int DownloadEmail_File = CODE_INC++;
	//接受聊天文件
	public static final int ReceiveChat_File=CODE_INC++;
	//修改密码
	public static final int Chang_PWD = CODE_INC++;
	/**
	 * Chang_PWD and this result code are adjacent, at 170 and 171.
	 */
	public static final int Result_Chang_PWD=CODE_INC++;
//	文件传输
	public static final int INTRANSIT_FROMSINGLE=CODE_INC++;
	/**
	 * INTRANSIT_FROMSINGLE above is 172 and this is 173. The transfer group ends at
	 * UPDATE_TIMESTAMP, 177.
	 */
	public static final int INTRANSIT_FROMGROUP=CODE_INC++;
	public static final int LARGE_INTRANSIT_FROMSINGLE=CODE_INC++;
	public static final int LARGE_INTRANSIT_FROMGROUP=CODE_INC++;
	public static final int APPLY_SENDINFO=CODE_INC++;
	public static final int UPDATE_TIMESTAMP=CODE_INC++;
	
//	二维码
	public static final int GETBIZINFO=CODE_INC++;
	//	更新信息
	public static final int GETNEWSORPOSTSLIST=CODE_INC++;
	
//	白名单
	public static final int MODIFYWHITELIST=CODE_INC++;
	/**
	 * MODIFYWHITELIST is 180 and this is 181. These values are separate from GC_GetWhitelist (8)
	 * and GC_CheckWhitelist (10), so both sets coexist without collision.
	 */
	public static final int IFWHITELISTOPEN=CODE_INC++;
	
//	提交图片
	public static final int SEND_PHOTO=CODE_INC++;
	/**
	 * SEND_PHOTO above is 182 and this is 183. GET_RIGHTS below takes 184.
	 */
	public static final int RETURN_PHOTO=CODE_INC++;
	
//	填空填报
	public static final int GET_RIGHTS=CODE_INC++;
	
	/**
	 * Gets 185, and IM_SENDFAILD after it gets 186.
	 */
	public static final int IM_SENDSPORTMSG=CODE_INC++;
	public static final int IM_SENDFAILD=CODE_INC++;
	
//	工作圈图片选择
	public static final int SELECT_PHOTO_FROMWORKCICLE=CODE_INC++;
	/**
	 * SELECT_PHOTO_FROMWORKCICLE above is 187 and this is 188.
	 */
	public static final int SELECT_PHOTO_FROMWORKCICLECHANGE=CODE_INC++;
	/**
	 * Last field, with value 189; after it the counter stands at 190. Codes appended after this
	 * line receive fresh values without changing any existing one. Appending at the end is the
	 * only kind of addition that leaves all earlier codes intact.
	 */
	public static final int SELECT_GROUP=CODE_INC++;
}
