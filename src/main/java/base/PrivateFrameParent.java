package base;

/**
 * The owner of private chat windows.
 */
public class PrivateFrameParent {
}
