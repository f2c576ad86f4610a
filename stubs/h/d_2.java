package h;

/**
 * Stand-in for the HTTP client library's callback (its real name can't be had here): a call's
 * answer or failure, delivered on the main thread.
 */
public interface d_2 {
	void onResponse(b_2 call, l response);

	void onFailure(b_2 call, Throwable t);
}
