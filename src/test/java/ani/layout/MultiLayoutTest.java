/*
 * Checks MultiLayout's placement rules through the bounds it gives ColorBox and SpacerLayoutable
 * members. Members added with an Orientation go into a horizontal or vertical list and share its
 * length. Members added without one overlay the layout's area and are aligned or stretched. String
 * and constant parameters after the member set fixed sizes, weights, limits, insertion points,
 * clips and alignment. Some tests call doLayout directly; others rely on a component listener, a
 * preferred size change, hide or show to trigger it.
 */
package ani.layout;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ani.AlignmentPoint;
import ani.Stage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.Test;

import unnamed.ColorBox;
import unnamed.ComponentLayoutable;
import unnamed.LayoutNode;
import unnamed.SpacerLayoutable;

class MultiLayoutTest {

	private static ColorBox box(){
		return new ColorBox(0, null, Color.RED, 10, 10);
	}

	private static Rectangle bounds(LayoutNode n){
		return new Rectangle(n.getX(), n.getY(), n.getWidth(), n.getHeight());
	}

	private static Object[] p(Object... params){
		return params;
	}

	/** Lays out spacers (30 wide, preferred 40x5) in a horizontal row and returns their widths. */
	private static int[] widths(int width, Object[]... params){
		MultiLayout l = new MultiLayout(width, 10);
		SpacerLayoutable[] s = new SpacerLayoutable[params.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = new SpacerLayoutable();
			s[i].setSize(30, 5);
			// The set width 30 differs from the preferred 40, so a result of 40 shows that a
			// preferred-size parameter took effect.
			s[i].setPreferredSize(40, 5);
			Object[] ps = Arrays.copyOf(params[i], params[i].length+1);
			ps[params[i].length] = Orientation.Horizontal;
			l.add(s[i], ps);
		}
		l.doLayout();
		return Arrays.stream(s).mapToInt(SpacerLayoutable::getWidth).toArray();
	}

	@Test
	void containerResizeLaysOutSpritesAndComponentsOnTheStage() throws Exception {
		Stage stage = new Stage(null, 400, 400);
		JPanel container = new JPanel(null);
		JPanel side = new JPanel();
		container.add(side);
		MultiLayout layout = new MultiLayout();
		container.addComponentListener(layout);
		ColorBox red = new ColorBox(0, "red", Color.RED, 10, 10);
		ColorBox blue = new ColorBox(0, "blue", Color.BLUE, 10, 10);
		layout.add(red, Orientation.Horizontal, "w1")
				.add(blue, Orientation.Horizontal, "w2")
				.add(new ComponentLayoutable(side), Orientation.Horizontal, 100);
		stage.addSprite(red);
		stage.addSprite(blue);
		container.setSize(400, 50);
		// The resize reaches the layout as a component event on the event queue; waiting for an
		// empty task on that queue makes sure it has been handled.
		EventQueue.invokeAndWait(() -> {});

		// side is fixed at 100, and the other 300 split 1:2 give red 0..100 and blue 100..300.
		assertEquals(new Rectangle(300, 0, 100, 50), side.getBounds());
		BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_ARGB);
		stage.paint(img.createGraphics());
		assertEquals(Color.RED.getRGB(), img.getRGB(1, 1));
		assertEquals(Color.RED.getRGB(), img.getRGB(98, 48));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(101, 1));
		assertEquals(Color.BLUE.getRGB(), img.getRGB(298, 48));
		// Pixels just inside each box show its colour; x 302 is past blue and y 52 is below the
		// 50-high row.
		assertNotEquals(Color.BLUE.getRGB(), img.getRGB(302, 1));
		assertNotEquals(Color.RED.getRGB(), img.getRGB(50, 52));
	}

	@Test
	void linearSpaceIsSharedByWeightAfterFixedSizes(){
		assertArrayEquals(new int[] {100, 200}, widths(300, p("w1"), p("w2")));
		// The fixed 50 is taken first and the remaining 300 are split 1:2.
		assertArrayEquals(new int[] {50, 100, 200}, widths(350, p("50"), p("w1"), p("w2")));
		// min10 without a weight keeps the spacer's width 30, leaving 270 to the weighted member.
		assertArrayEquals(new int[] {30, 270}, widths(300, p("min10"), p("w1")));
	}

	@Test
	void minMaxAndSnapBoundTheWeightedShare(){
		// The 150 share is capped at 50 and the rest goes to the other member.
		assertArrayEquals(new int[] {50, 250}, widths(300, p("w1", "max50"), p("w1")));
		// The 200 minimum is reserved first and the remaining 100 are split evenly, giving 250 and
		// 50.
		assertArrayEquals(new int[] {250, 50}, widths(300, p("w1", "min200"), p("w1")));
		assertArrayEquals(new int[] {120, 180}, widths(300, p("w1", "snap40"), p("w1")));
		// min10 reserves 10 and the 290 left split into 145 each; the first member's 145 snaps
		// down to 120, so it ends at 130 and the other takes 170.
		assertArrayEquals(new int[] {130, 170}, widths(300, p("w1", "snap40", "min10"), p("w1")));
	}

	@Test
	void preferredSizeParametersUseThePreferredWidth(){
		// The fixed member takes its preferred 40; of the 260 left the min member reserves 40 and
		// the max member is capped at 40, so the min member ends with 220.
		assertArrayEquals(new int[] {40, 220, 40}, widths(300,
				p(MultiLayout.FIX_PREFERRED_SIZE), p("w1", MultiLayout.MIN_PREFERRED_SIZE), p("w1", MultiLayout.MAX_PREFERRED_SIZE)));
	}

	@Test
	void linearMembersFillAcrossUnlessAligned(){
		MultiLayout col = new MultiLayout(5, 5, 100, 200);
		ColorBox a = box(), b = box(), c = box();
		col.add(a, Orientation.Vertical, 50)
				.add(b, Orientation.Vertical, "w1", AlignmentPoint.RIGHT)
				.add(c, Orientation.Vertical, "40", AlignmentPoint.TOP, new Insets(1, 2, 3, 4));
		col.doLayout();
		assertEquals(new Rectangle(5, 5, 100, 50), bounds(a));
		// b keeps its own width of 10, flush right at 105, and gets the 110 left after 50 and 40.
		assertEquals(new Rectangle(95, 55, 10, 110), bounds(b));
		// c's slot is 165..205; the insets shrink it to 166..202 and shrink its 10-wide box,
		// centred across at 50..60, to 52..56.
		assertEquals(new Rectangle(52, 166, 4, 36), bounds(c));

		MultiLayout row = new MultiLayout(0, 0, 100, 40);
		ColorBox d = box(), e = box(), f = box();
		row.add(d, Orientation.Horizontal, "20", AlignmentPoint.BOTTOM_LEFT)
				.add(e, Orientation.Horizontal, "20", AlignmentPoint.CENTER)
				.add(f, Orientation.Horizontal, "w1");
		row.doLayout();
		// In a row the cross axis is the height 40, so BOTTOM_LEFT puts d at y 30 and CENTER puts
		// e at y 15.
		assertEquals(new Rectangle(0, 30, 20, 10), bounds(d));
		assertEquals(new Rectangle(20, 15, 20, 10), bounds(e));
		assertEquals(new Rectangle(40, 0, 60, 40), bounds(f));
	}

	@Test
	void overlappingMembersAreAlignedOrStretched(){
		MultiLayout l = new MultiLayout(10, 20, 100, 50);
		ColorBox plain = box(), cover = box(), inset = box(), named = box(), center = box(), relative = box(), footer = box();
		l.add(plain)
				.add(cover, MultiLayout.COVER)
				.add(inset, MultiLayout.COVER, new Insets(1, 2, 3, 4))
				.add(named, "bottom_right")
				.add(center, AlignmentPoint.CENTER)
				.add(relative, MultiLayout.COVER_HEIGHT, MultiLayout.RELATIVE, AlignmentPoint.RIGHT)
				.add(footer, MultiLayout.COVER_WIDTH, AlignmentPoint.BOTTOM);
		l.doLayout();
		assertEquals(new Rectangle(10, 20, 10, 10), bounds(plain));
		assertEquals(new Rectangle(10, 20, 100, 50), bounds(cover));
		// COVER with insets trims the 100x50 area to 94x46 at 12/21.
		assertEquals(new Rectangle(12, 21, 94, 46), bounds(inset));
		assertEquals(new Rectangle(100, 60, 10, 10), bounds(named));
		assertEquals(new Rectangle(55, 40, 10, 10), bounds(center));
		// RELATIVE places the member from 0/0 rather than the layout's 10/20, so RIGHT gives x 90
		// and y 0.
		assertEquals(new Rectangle(90, 0, 10, 50), bounds(relative));
		assertEquals(new Rectangle(10, 60, 100, 10), bounds(footer));
	}

	@Test
	void insertParametersPlaceAndMoveMembers(){
		MultiLayout l = new MultiLayout();
		SpacerLayoutable a = new SpacerLayoutable(), b = new SpacerLayoutable(), c = new SpacerLayoutable(),
				d = new SpacerLayoutable(), e = new SpacerLayoutable(), f = new SpacerLayoutable();
		l.add(a, Orientation.Horizontal).add(b, Orientation.Horizontal).add(c, Orientation.Horizontal)
				.add(d, Orientation.Horizontal, MultiLayout.INSERT_FIRST)
				.add(e, Orientation.Horizontal, MultiLayout.INSERT_AFTER, a)
				.add(f, Orientation.Horizontal, MultiLayout.INSERT_BEFORE, c);
		assertEquals(List.of(d, a, e, b, f, c), l.getElementsHorizontal());
		// Adding a member that is already in the list moves it instead of adding it a second time.
		l.add(d, Orientation.Horizontal, MultiLayout.INSERT_AFTER, c);
		assertEquals(List.of(a, e, b, f, c, d), l.getElementsHorizontal());
		l.add(a, Orientation.Horizontal, MultiLayout.INSERT_BEFORE, f);
		assertEquals(List.of(e, b, a, f, c, d), l.getElementsHorizontal());
		// Adding with the other orientation takes b out of the horizontal list.
		l.add(b, Orientation.Vertical);
		assertFalse(l.getElementsHorizontal().contains(b));
		assertEquals(List.of(b), l.getElementsVertical());
		assertTrue(l.remove(b));
		assertTrue(l.getElementsVertical().isEmpty());
	}

	@Test
	void nestedLayoutLaysOutInsideItsSlot(){
		MultiLayout outer = new MultiLayout(0, 0, 300, 100);
		MultiLayout inner = new MultiLayout("inner");
		ColorBox a = box(), b = box();
		inner.add(a, Orientation.Vertical, "w1").add(b, Orientation.Vertical, "w1", MultiLayout.RELATIVE);
		outer.add(new SpacerLayoutable(), Orientation.Horizontal, "100").add(inner, Orientation.Horizontal, "w1");
		outer.doLayout();
		assertEquals(new Rectangle(100, 0, 200, 100), bounds(inner));
		assertEquals(new Rectangle(100, 0, 200, 50), bounds(a));
		// a takes the inner layout's position 100/0, while the RELATIVE b is placed at x 0 instead
		// of 100.
		assertEquals(new Rectangle(0, 50, 200, 50), bounds(b));
	}

	@Test
	void hideAndShowRecurseAndHiddenMembersLeaveTheirSpace(){
		MultiLayout l = new MultiLayout(0, 0, 300, 10);
		MultiLayout inner = new MultiLayout();
		ColorBox a = box(), b = box();
		inner.add(b, MultiLayout.COVER);
		l.add(a, Orientation.Horizontal, "w1").add(inner, Orientation.Horizontal, "w2");
		l.doLayout();
		assertEquals(100, a.getWidth());
		// hide sets the nested member invisible and lays out again without doLayout, handing the
		// 200 to a.
		inner.hide();
		assertFalse(b.isVisible());
		assertEquals(300, a.getWidth());
		inner.show();
		assertTrue(b.isVisible());
		assertEquals(100, a.getWidth());
		assertEquals(new Rectangle(100, 0, 200, 10), bounds(b));
	}

	@Test
	void preferredSizeSumsAlongTheListsAndDrivesAutoSize(){
		MultiLayout l = new MultiLayout();
		SpacerLayoutable s1 = new SpacerLayoutable(), s2 = new SpacerLayoutable(), s3 = new SpacerLayoutable();
		for (SpacerLayoutable s : new SpacerLayoutable[] {s1, s2, s3}) {
			s.setPreferredSize(40, 5);
		}
		l.add(s1, Orientation.Horizontal, "w1")
				.add(s2, Orientation.Horizontal, "30")
				.add(s3, Orientation.Vertical, new Insets(1, 2, 3, 4));
		// The width is the row's 40 + 30; the height is s3's 5 plus its top and bottom insets 1 +
		// 3.
		assertEquals(new Dimension(70, 9), l.getPreferredSize());
		l.setAutoWidth(true);
		l.setAutoHeight(true);
		l.doLayout();
		assertEquals(new Dimension(70, 9), new Dimension(l.getWidth(), l.getHeight()));
		// With auto size on, a preferred size change lays out and resizes the layout without
		// doLayout: 50 + 30 = 80.
		s1.setPreferredSize(50, 5);
		assertEquals(80, l.getWidth());
		assertEquals(50, s1.getWidth());
	}

	@Test
	void componentLayoutableHonoursParentInsetsAndPreferredSizeChanges(){
		JPanel parent = new JPanel(null);
		parent.setBorder(new EmptyBorder(3, 4, 0, 0));
		JPanel child = new JPanel();
		parent.add(child);
		MultiLayout l = new MultiLayout(0, 0, 200, 50);
		l.add(new ComponentLayoutable(child), Orientation.Horizontal, MultiLayout.FIX_PREFERRED_SIZE);
		child.setPreferredSize(new Dimension(60, 10));
		// Setting the preferred size already lays out; the child is placed inside the parent's
		// border at 4/3 and gets the full height of 50.
		assertEquals(new Rectangle(4, 3, 60, 50), child.getBounds());
		child.setPreferredSize(new Dimension(80, 10));
		assertEquals(80, child.getWidth());
	}

	@Test
	void containerEventsAndAnimationStopsRelayout(){
		MultiLayout l = new MultiLayout();
		ColorBox frame = box(), member = box();
		frame.addComponentListener(l);
		l.add(member, MultiLayout.COVER);
		frame.setBounds(10, 20, 200, 60);
		assertEquals(new Rectangle(10, 20, 200, 60), bounds(member));
		frame.setPosition(30, 40);
		assertEquals(new Rectangle(30, 40, 200, 60), bounds(member));
		member.setBounds(0, 0, 1, 1);
		// animationStoped puts the member back in its layout place after something else changed
		// its bounds.
		l.animationStoped(member);
		assertEquals(new Rectangle(30, 40, 200, 60), bounds(member));
	}

	@Test
	void clipToClipsMembersButLayoutsRefuseAClip(){
		MultiLayout l = new MultiLayout(0, 0, 100, 100);
		ColorBox a = box(), b = box();
		l.add(a, MultiLayout.COVER, MultiLayout.CLIP_TO, new Rectangle(1, 2, 3, 4))
				.add(b, Orientation.Horizontal, "50", MultiLayout.CLIP_TO, a);
		l.doLayout();
		assertEquals(new Rectangle(1, 2, 3, 4), a.getClip());
		// CLIP_TO a uses a's bounds, the whole 100x100, not a's own clip.
		assertEquals(new Rectangle(0, 0, 100, 100), b.getClip());
		l.setLayoutParams(a, MultiLayout.COVER);
		l.doLayout();
		// Parameters without CLIP_TO remove the clip set before.
		assertNull(a.getClip());
		assertThrows(UnsupportedOperationException.class, () -> l.setClip(new Rectangle()));
	}

	@Test
	void debugTracingIndentsNestedLayouts(){
		MultiLayout outer = new MultiLayout(0, 0, 100, 100);
		MultiLayout inner = new MultiLayout("inner");
		outer.add(inner, MultiLayout.COVER);
		outer.setDebug(1);
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			outer.doLayout();
		} finally {
			System.setOut(out);
		}
		// The nested layout takes the outer debug level plus one, and its trace line is indented
		// by two spaces.
		assertEquals(2, inner.getDebug());
		assertTrue(buf.toString().contains("\n  MultiLayout[inner, pos: 0/0, size: 100x100"), buf.toString());
	}
}
