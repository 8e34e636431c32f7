/*
 * Keeps one 640x480 RGB off-screen image in static fields, and every drawing method paints into it
 * through bufferGraphics instead of onto the screen. paint only copies that image to the canvas,
 * so a caller draws first and then calls redraw to show the result. createBufferedImage must run
 * before init or any draw call, since each of them dereferences bufImage or bufferGraphics. init
 * fills the image with a colour-band background and text, and clear paints one solid colour over
 * all of it. Colours arrive as packed 0xRRGGBB ints and are unpacked by setColor.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Calendar;

public class mycanvas extends Canvas
{
public static Graphics g = null;
/**
 * Static, so every instance of this canvas shows the same image; both fields stay null until
 * createBufferedImage runs.
 */
public static Graphics bufferGraphics;
public static BufferedImage bufImage;

public void paint(Graphics g2)
{
	// Copies the whole buffer at the origin; the canvas draws nothing of its own, so what appears
	// is whatever the static draw methods last put in bufImage.
	g2.drawImage(bufImage, 0, 0, this);
	}
	/**
	 * Overridden to go straight to paint, skipping the background clear that AWT's default update
	 * does first, so a repaint does not flash the background colour before the image is copied.
	 */
	public void update(Graphics g) {
		paint(g);
		}
	public void redraw()
	{
		// repaint only schedules a later update on the AWT event thread, so drawing done after
		// this call but before that update still appears.
		repaint();
		}
	public static void createBufferedImage()
	{
		// Same size as getPreferredSize and the area that clear fills; calling this again replaces
		// both the image and its Graphics, dropping any earlier drawing.
		bufImage = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        bufferGraphics = bufImage.getGraphics();
		}
	public static void init()
	{
		// Six column bands sweep the hue: red to yellow (columns 0-105), yellow to green, green to
		// cyan, cyan to blue, blue to magenta, and magenta back to red (534-639). Each pixel goes
		// to row 479 - j, so j counts upward from the bottom edge.
		for (int i = 0; i < 106; i++)
		{
			int r = 255;
			// Green rises across the band. The first and last bands divide by 105 and the others
			// by 106, so each band reaches exactly 255 at its last column, e.g. i = 105 gives
			// 105*255/105 = 255.
			int g = (i - 0) * 255 / 105;
			int b = 0;
			for (int j = 0; j < 240; j++)
			{
				// Bottom half fades from black on the bottom row up to the band colour, e.g. a red
				// column at j = 120 (row 359) gives r1 = 255*120/240 = 127.
				int r1 = r * j / 240;
				int g1 = g * j / 240;
				int b1 = b * j / 240;
				// Packs as 0xRRGGBB; each part stays within 0..255, so the additions never carry
				// into a neighbouring byte.
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			for (int j = 240; j < 480; j++)
			{
				// Top half runs from the band colour at j = 240 (row 239), where 479 - j = 239
				// makes r1 = r, to white at j = 479 (row 0), where the term is 0 and r1 = 255.
				int r1 = 255 - (255 - r) * (479 - j) / 239;
				int g1 = 255 - (255 - g) * (479 - j) / 239;
				int b1 = 255 - (255 - b) * (479 - j) / 239;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			}
		for (int i = 106; i < 213; i++)
		{
			// Red falls across this band, e.g. i = 159 gives 255 - 53*255/106 = 255 - 127 = 128.
			int r = 255 - (i - 106) * 255 / 106;
			int g = 255;
			int b = 0;
			for (int j = 0; j < 240; j++)
			{
				int r1 = r * j / 240;
				int g1 = g * j / 240;
				int b1 = b * j / 240;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			for (int j = 240; j < 480; j++)
			{
				int r1 = 255 - (255 - r) * (479 - j) / 239;
				int g1 = 255 - (255 - g) * (479 - j) / 239;
				int b1 = 255 - (255 - b) * (479 - j) / 239;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			}
		for (int i = 213; i < 320; i++)
		{
			int r = 0;
			int g = 255;
			int b = (i - 213) * 255 / 106;
			for (int j = 0; j < 240; j++)
			{
				int r1 = r * j / 240;
				int g1 = g * j / 240;
				int b1 = b * j / 240;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			for (int j = 240; j < 480; j++)
			{
				int r1 = 255 - (255 - r) * (479 - j) / 239;
				int g1 = 255 - (255 - g) * (479 - j) / 239;
				int b1 = 255 - (255 - b) * (479 - j) / 239;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			}
		for (int i = 320; i < 427; i++)
		{
			int r = 0;
			int g = 255 - (i - 320) * 255 / 106;
			int b = 255;
			for (int j = 0; j < 240; j++)
			{
				int r1 = r * j / 240;
				int g1 = g * j / 240;
				int b1 = b * j / 240;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			for (int j = 240; j < 480; j++)
			{
				int r1 = 255 - (255 - r) * (479 - j) / 239;
				int g1 = 255 - (255 - g) * (479 - j) / 239;
				int b1 = 255 - (255 - b) * (479 - j) / 239;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			}
		for (int i = 427; i < 534; i++)
		{
			int r = (i - 427) * 255 / 106;
			int g = 0;
			int b = 255;
			for (int j = 0; j < 240; j++)
			{
				int r1 = r * j / 240;
				int g1 = g * j / 240;
				int b1 = b * j / 240;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			for (int j = 240; j < 480; j++)
			{
				int r1 = 255 - (255 - r) * (479 - j) / 239;
				int g1 = 255 - (255 - g) * (479 - j) / 239;
				int b1 = 255 - (255 - b) * (479 - j) / 239;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			}
		for (int i = 534; i < 640; i++)
		{
			int r = 255;
			int g = 0;
			int b = 255 - (i - 534) * 255 / 105;
			for (int j = 0; j < 240; j++)
			{
				int r1 = r * j / 240;
				int g1 = g * j / 240;
				int b1 = b * j / 240;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			for (int j = 240; j < 480; j++)
			{
				int r1 = 255 - (255 - r) * (479 - j) / 239;
				int g1 = 255 - (255 - g) * (479 - j) / 239;
				int b1 = 255 - (255 - b) * (479 - j) / 239;
				int rgb = (r1 << 16) + (g1 << 8) + (b1 << 0);
				bufImage.setRGB(i, 479 - j, rgb);
				}
			}
		
			// The heading is drawn three times: a light copy one pixel up-left of the final
			// position, a dark copy two pixels down-right of it, and the main colour last, on top,
			// so a highlight and a shadow edge show around it.
			bufferGraphics.setFont(new Font("Verdana", Font.BOLD, 48));
			bufferGraphics.setColor(new Color(255, 255, 100));
			bufferGraphics.drawString("VGA (640 x 480)", 94, 109);
			bufferGraphics.setColor(new Color(0, 0, 0));
			bufferGraphics.drawString("VGA (640 x 480)", 97, 112);
			bufferGraphics.setColor(new Color(210, 120, 0));
			bufferGraphics.drawString("VGA (640 x 480)", 95, 110);
			
			bufferGraphics.setFont(new Font("Dialog", Font.PLAIN, 14));
			bufferGraphics.setColor(new Color(100, 100, 100));
			// The current year from the system calendar is formatted as four digits with a
			// trailing space and drawn near the bottom edge at y = 472.
			Calendar cal = Calendar.getInstance();
			String copyright = "Rivasm v1.0, ©copyrighted by Alex Morgan, alex.morgan@mail.example, " + String.format("%04d ", cal.get(Calendar.YEAR));
			bufferGraphics.drawString(copyright, 235, 472);
		}
	public static void setColor(int rgb)
	{
		// Only the low 24 bits are used; the top byte is masked off, so 0x00FF8000 and 0xFFFF8000
		// both give (255, 128, 0).
		bufferGraphics.setColor(new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, (rgb >> 0) & 0xff));
		}
	public static void drawLine(int rgb, int x1, int y1, int x2, int y2)
	{
		// The colour stays set on the shared bufferGraphics after this returns, so any later draw
		// that skips setColor inherits it.
		setColor(rgb);
		bufferGraphics.drawLine(x1, y1, x2, y2);
		}
	public static void drawString(int rgb, int x, int y, int fontSize, String s)
	{
		setColor(rgb);
		// low byte is the point size, the upper bits select family and style
		int type = fontSize & 0xffff00;
		// For example 0x010118 gives type 0x010100 and size 0x18 = 24, which selects the second
		// family group in bold at 24 points; bits above 23 are ignored.
		int size = fontSize & 0x000000ff;
		// Kept only when the type matches none of the twelve codes below, e.g. 0x000300 or
		// 0x040000; type 0 itself selects a family below.
		Font font = new Font("Dialog", Font.PLAIN, size);
		if (type == 0x000000) font = new Font("Times New Roman", Font.PLAIN, size);
		if (type == 0x000100) font = new Font("Times New Roman", Font.BOLD, size);
		if (type == 0x000200) font = new Font("Times New Roman", Font.ITALIC, size);
		if (type == 0x010000) font = new Font("Arial", Font.PLAIN, size);
		if (type == 0x010100) font = new Font("Arial", Font.BOLD, size);
		if (type == 0x010200) font = new Font("Arial", Font.ITALIC, size);
		if (type == 0x020000) font = new Font("Courier New", Font.PLAIN, size);
		if (type == 0x020100) font = new Font("Courier New", Font.BOLD, size);
		if (type == 0x020200) font = new Font("Courier New", Font.ITALIC, size);
		if (type == 0x030000) font = new Font("Coronna MT", Font.PLAIN, size);
		if (type == 0x030100) font = new Font("Coronna MT", Font.BOLD, size);
		if (type == 0x030200) font = new Font("Coronna MT", Font.ITALIC, size);
		bufferGraphics.setFont(font);
		bufferGraphics.drawString(s, x, y);
		}
	public static void drawRect(int rgb, int x, int y, int width, int height)
	{
		setColor(rgb);
		bufferGraphics.drawRect(x, y, width, height);
		}
	public static void draw3DRect(int rgb, int x, int y, int width, int height)
	{
		setColor(rgb);
		bufferGraphics.draw3DRect(x, y, width, height, true);
		}
	public static void fillRect(int rgb, int x, int y, int width, int height)
	{
		setColor(rgb);
		bufferGraphics.fillRect(x, y, width, height);
		}
	public static void fill3DRect(int rgb, int x, int y, int width, int height)
	{
		setColor(rgb);
		bufferGraphics.fill3DRect(x, y, width, height, true);
		}
	public static void drawOval(int rgb, int x, int y, int width, int height)
	{
		setColor(rgb);
		bufferGraphics.drawOval(x, y, width, height);
		}
	public static void fillOval(int rgb, int x, int y, int width, int height)
	{
		setColor(rgb);
		bufferGraphics.fillOval(x, y, width, height);
		}
	public static void clear(int rgb)
	{
		setColor(rgb);
		// Covers the whole buffer, so the background and heading from init are gone until init is
		// called again.
		bufferGraphics.fillRect(0, 0, 640, 480);
		}
	public Dimension getPreferredSize(){
		// Matches the size of bufImage, so layout gives the canvas room for the whole image
		// without scaling.
		return new Dimension(640, 480);
		}
	}
