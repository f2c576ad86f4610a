package h;

/**
 * Stand-in for the HTTP client library's response (its real name can't be had here).
 */
public final class l {

	// The raw HTTP answer.
	public static final class Raw {
		private final int code;

		Raw(final int code) {
			this.code = code;
		}

		public int c() {
			return code;
		}
	}

	private final Object body;
	private final String text;
	private final Raw raw;

	l(final Object body, final String text, final int code) {
		this.body = body;
		this.text = text;
		this.raw = new Raw(code);
	}

	// The parsed body, null unless the request succeeded.
	public Object a() {
		return body;
	}

	public String b() {
		return "Response{code=" + raw.code + ", body=" + text + "}";
	}

	public boolean e() {
		return raw.code >= 200 && raw.code < 300;
	}

	public Raw f() {
		return raw;
	}
}
