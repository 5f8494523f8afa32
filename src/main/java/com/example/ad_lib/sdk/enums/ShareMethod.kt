/*
 * The system share or one of four named apps that a share can go through.
 */
package com.example.ad_lib.sdk.enums

enum class ShareMethod {
    Type_System,
    Type_Messenger,
    Type_WhatsApp,
    Type_FaceBook,
    Type_Twitter
}
