package com.tencent.android.talk;

/** An image: the local file of the sender, and the URLs the receiver downloads. */
public class ImageMessage extends IMMessage {
	private static final long serialVersionUID = 1L;

	public String localImageUrl;
	public String remoteImageUrl;
	public String smallImageUrl;
	public String bigImageUrl;
	/**
	 * Default compression percent; senders may override it.
	 */
	public int compressPercent = 30;

	public ImageMessage(IMMessage message, String localImageUrl, String remoteImageUrl, String smallImageUrl,
			String bigImageUrl) {
		super(message);
		// Set after super, because the wrapped message may carry another content type.
		this.contentType = 1;
		this.localImageUrl = localImageUrl;
		this.remoteImageUrl = remoteImageUrl;
		this.smallImageUrl = smallImageUrl;
		this.bigImageUrl = bigImageUrl;
	}
}
