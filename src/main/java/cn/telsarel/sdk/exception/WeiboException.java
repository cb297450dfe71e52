/*
 * Unchecked exception whose constructors only forward their message and cause arguments to
 * RuntimeException.
 */
package cn.telsarel.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException() {
		super();
	}

	public WeiboException(String str) {
		super(str);
	}

	public WeiboException(String str, Throwable e) {
		super(str, e);
	}

	public WeiboException(Throwable e) {
		super(e);
	}

}
