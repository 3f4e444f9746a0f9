// Stand-in for com.facebook.share.model.ShareContent (Facebook SDK 4.x): base of the share models.
package com.facebook.share.model;

public abstract class ShareContent {
}
