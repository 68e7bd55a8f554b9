/*
 * Content inside a pull container reports through this whether it can be stretched further at
 * either end.
 */
package cn.melsavel.ui.pullview;

/**
 * Asked by the pull containers whether the content is at its top (pull down) or bottom (pull up).
 */
public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
