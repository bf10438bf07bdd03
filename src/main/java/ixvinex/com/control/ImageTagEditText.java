/*
 * Turns custom marker tags into inline images and nickname text, both while editing and when
 * displaying. Each tag is HEAD, a first payload, TAIL, a second payload, then END, with payload
 * fields joined by ":~:" as mode, index, then an image key or a name. The add methods splice
 * markup at the cursor and hand the whole text to initImageTag, which covers each tag with an
 * ImageSpan drawn by ImageTagDrawable. setImageTagFeature instead rewrites the markers into HTML
 * anchors and images for Html.fromHtml, whose image callback builds card or nickname drawables;
 * setBoardImageTagFeature appends status icons.
 */
package ixvinex.com.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import ixvinex.com.royalemaster.BaseActivity;
import ixvinex.com.royalemaster.R;
import ixvinex.com.tools.HLog;
import ixvinex.com.utility.ConvertUtility;

public class ImageTagEditText extends EditText
{
	public static final String TAG_START_HEAD = "<@#tAg!='";
	public static final String TAG_START_TAIL = "'@#tAg!>";
	public static final String TAG_START_LINK = "<a href='jsteamrm://ixvinex.com.royalemaster/temp?values=";
	public static final String TAG_START_IMG = "'><img src='";
	public static final String TAG_END_IMG = "'>";
	public static final String TAG_END_LINK = "'></a>";
	public static final String TAG_END = "</@#tAg!>";

	public ImageTagEditText(Context context)
	{
		super(context);
	}

	public ImageTagEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * For mode "nick" the second payload carries index, tag name and category, and nothing follows
	 * the tag. For other modes the second payload repeats the image key and szTagName is appended
	 * as visible text. Either way a trailing space follows, and the cursor lands just after the
	 * inserted value: cursor 3 and a 40-character value give cursor 43.
	 */
	public void addImageTag(String szTagName, String szIdx, String szMode, String szImgUrl, String szCategory)
	{
		String szValue;
		if (szMode.equals("nick"))
		{
			szValue = String.format("%s%s%s%s%s ",
					TAG_START_HEAD,
					szMode + ":~:" + szIdx + ":~:" + szImgUrl,
					TAG_START_TAIL,
					szMode + ":~:" + szIdx + ":~:" + szTagName + ":~:" + szCategory,
					TAG_END
					);
		}
		else
		{
			szValue = String.format("%s%s%s%s%s %s ",
					TAG_START_HEAD,
					szMode + ":~:" + szIdx + ":~:" + szImgUrl,
					TAG_START_TAIL,
					szMode + ":~:" + szIdx + ":~:" + szImgUrl,
					TAG_END,
					szTagName
					);
		}

		int nCursorStart = this.getSelectionStart();
		CharSequence cStart = this.getText().subSequence(0, nCursorStart);
		CharSequence cEnd = this.getText().subSequence(nCursorStart, this.getText().length());
		// Concatenation yields a plain String, so existing spans are dropped and initImageTag
		// re-creates every tag span.
		CharSequence cComplete = cStart + szValue + cEnd;
		initImageTag(cComplete);
		int nCursor = (cStart + szValue).length();
		setSelection(nCursor);
	}

	/**
	 * Inserts an empty font element as plain text and puts the cursor between its opening and
	 * closing tags. For "#ff0000" the value is 29 characters; subtracting 7 for "</font>" puts the
	 * cursor 22 characters past the old cursor.
	 */
	public void addColorTag(String szColor)
	{
		String szValue = "<font color='" + szColor + "'></font>";

		int nCursorStart = this.getSelectionStart();
		CharSequence cStart = this.getText().subSequence(0, nCursorStart);
		CharSequence cEnd = this.getText().subSequence(nCursorStart, this.getText().length());
		CharSequence cComplete = cStart + szValue + cEnd;
		initImageTag(cComplete);
		int nCursor = (cStart + szValue).length() - "</font>".length();
		setSelection(nCursor);
	}

	/**
	 * Same splice as addColorTag: "<big></big>" is 11 characters, minus 6, so the cursor lands
	 * right after "<big>".
	 */
	public void addBigTag()
	{
		String szValue = "<big></big>";

		int nCursorStart = this.getSelectionStart();
		CharSequence cStart = this.getText().subSequence(0, nCursorStart);
		CharSequence cEnd = this.getText().subSequence(nCursorStart, this.getText().length());
		CharSequence cComplete = cStart + szValue + cEnd;
		initImageTag(cComplete);
		int nCursor = (cStart + szValue).length() - "</big>".length();
		setSelection(nCursor);
	}

	/**
	 * Same splice: 15 characters minus 8 leaves the cursor right after "<small>".
	 */
	public void addSmallTag()
	{
		String szValue = "<small></small>";

		int nCursorStart = this.getSelectionStart();
		CharSequence cStart = this.getText().subSequence(0, nCursorStart);
		CharSequence cEnd = this.getText().subSequence(nCursorStart, this.getText().length());
		CharSequence cComplete = cStart + szValue + cEnd;
		initImageTag(cComplete);
		int nCursor = (cStart + szValue).length() - "</small>".length();
		setSelection(nCursor);
	}

	/**
	 * Rebuilds the text as a SpannableString and covers every complete tag with an ImageSpan, so
	 * the raw markup stays in the text but shows as a drawable.
	 */
	public void initImageTag(CharSequence cComplete)
	{
		SpannableString ss = new SpannableString(cComplete);

		try
		{
			int nTempTagStart = 0;
			int nTempTagEnd = 0;
			// The loop below stops once it has spanned the tag ending here. With no tag at all,
			// the first substring call throws, and the catch still lets the text be set unspanned.
			int nLastTagEnd = cComplete.toString().lastIndexOf(TAG_END) + TAG_END.length();

			Paint pntText = new Paint();
			pntText.setTextSize(this.getTextSize());
			pntText.setTypeface(Typeface.DEFAULT);
			pntText.setAntiAlias(true);
			pntText.setStyle(Paint.Style.FILL);
			pntText.setColor(Color.parseColor("#1687ac"));

			int nTagEnd;
			do
			{
				// Each pass searches from one past the previous match, so successive HEAD and END
				// matches pair up in order.
				int nTagStart = cComplete.toString().indexOf(TAG_START_HEAD, nTempTagStart);
				nTagEnd = cComplete.toString().indexOf(TAG_END, nTempTagEnd) + TAG_END.length();
				// TAIL's offset from the payload start, plus TAIL's length, locates the second
				// payload. A tag at 0 with a 12-character first payload has TAIL at 21, giving 12
				// + 8 = 20, so the second payload starts at 9 + 20 = 29.
				int nTempTagStartTail = cComplete.toString().indexOf(TAG_START_TAIL, nTagStart) - (nTagStart + TAG_START_HEAD.length());
				nTempTagStartTail += TAG_START_TAIL.length();

				nTempTagStart = nTagStart + 1;
				nTempTagEnd = nTagEnd + 1;
				String szTagValue = cComplete.toString().substring(nTagStart, nTagEnd);
				String szValues = szTagValue.substring(TAG_START_HEAD.length() + nTempTagStartTail, szTagValue.length() - TAG_END.length());

				// Images are 1.5 times the text size: a 40px font gives a 60px height and a 51px
				// width for cards.
				int nImageSize = (int)(getTextSize() * 1.5f);
				Drawable drawImageTag = new ImageTagDrawable(getContext(), szValues, nImageSize, pntText);

				String[] _szValues = szValues.split(":~:");
				if (_szValues[0].equals("nick"))
				{
					try
					{
						// 텍스트 길이값 구함
						Rect bounds = new Rect();
						pntText.getTextBounds(_szValues[2], 0, _szValues[2].length(), bounds);
						// Nickname spans take the width of the name in the fixed paint and zero
						// height; if measuring fails, the drawable keeps its unset bounds.
						drawImageTag.setBounds(0, 0, bounds.width(), 0);
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					drawImageTag.setBounds(0, 0, (int)(nImageSize * 0.85f), nImageSize);
				}

				ss.setSpan(new ImageSpan(drawImageTag, ImageSpan.ALIGN_BASELINE), nTagStart, nTagEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} while (nLastTagEnd != nTagEnd);
		}
		catch (Exception e)
		{
		}
		setText(ss, TextView.BufferType.SPANNABLE);

	}

	// 기능 : 글자 내 특정 태그를 이미지화 시켜서 보여줌
	public static void setBoardImageTagFeature(final Context context, final TextView tvText, String szText, boolean isImage, boolean isVideo, final String szLongText)
	{
		// Icons are one text size wide and 3dp taller than the text size. The img tags are
		// appended after the text, and only the four sources below get a drawable; any other
		// source yields null.
		final int nImageWidthSize = (int)(tvText.getTextSize());
		final int nImageHeightSize = (int)(tvText.getTextSize() + ConvertUtility.convertDpToPixcel(context, 3));

		if (isImage)
		{
			szText += " <img src='image'>";
		}
		if (isVideo)
		{
			szText += " <img src='video'>";
		}

		if (szLongText.equals("L"))
		{
			szText += " <img src='longTextLow'>";
		}
		if (szLongText.equals("H"))
		{
			szText += " <img src='longTextHigh'>";
		}

		tvText.setText(Html.fromHtml(
						szText,
						new Html.ImageGetter()
						{
							public Drawable getDrawable(String source)
							{
								try
								{
									Drawable drawN;

									if (source.equals("image"))
									{
										drawN = context.getResources().getDrawable(R.drawable.ic_fb_img);
										drawN.setBounds(0, 0, nImageWidthSize, nImageHeightSize);
										return drawN;
									}
									else if (source.equals("video"))
									{
										drawN = context.getResources().getDrawable(R.drawable.ic_fb_mov);
										drawN.setBounds(0, 0, nImageWidthSize, nImageHeightSize);
										return drawN;
									}
									else if (source.equals("longTextLow"))
									{
										drawN = context.getResources().getDrawable(R.drawable.ic_fb_text);
										drawN.setBounds(0, 0, nImageWidthSize, nImageHeightSize);
										return drawN;
									}
									else if (source.equals("longTextHigh"))
									{
										drawN = context.getResources().getDrawable(R.drawable.ic_fb_texter);
										drawN.setBounds(0, 0, nImageWidthSize, nImageHeightSize);
										return drawN;
									}
								}
								catch (Exception e)
								{
								}

								return null;
							}
						}, null));
	}

	// 기능 : 글자 내 특정 태그를 이미지화 시켜서 보여줌
	public static void setImageTagFeature(final Context context, final TextView tvText, String szText)
	{
		final int nImageSize = (int)(tvText.getTextSize() * 1.5f);
		// Newlines become <BR> because HTML ignores raw newlines. Each tag becomes an anchor whose
		// href carries the first payload and an img whose src carries the second, which the
		// callback below splits.
		tvText.setText(Html.fromHtml(
						szText.replace("\n", "<BR>").replace(TAG_START_HEAD, TAG_START_LINK).replace(TAG_START_TAIL, TAG_START_IMG).replace(TAG_END, TAG_END_LINK),
						new Html.ImageGetter()
						{
							public Drawable getDrawable(String source)
							{
								HLog.info("source : " + source);
								try
								{
									String[] szValues = source.split(":~:");
									if (szValues[0].equals("card"))
									{
										Drawable drawN = context.getResources().getDrawable(BaseActivity.getCardImage(context, szValues[2]));
										drawN.setBounds(0, 0, (int)(nImageSize * 0.85f), nImageSize);
										return drawN;
									}
									else if (szValues[0].equals("nick"))
									{
										Drawable drawN = null;
										try
										{
											Paint pntText = new Paint();
											pntText.setTextSize(tvText.getTextSize());
											pntText.setTypeface(Typeface.DEFAULT);
											pntText.setAntiAlias(true);
											pntText.setStyle(Paint.Style.FILL);
											pntText.setColor(Color.parseColor("#1687ac"));

											// 텍스트 길이값 구함
											Rect bounds = new Rect();
											pntText.getTextBounds(szValues[2], 0, szValues[2].length(), bounds);
											drawN = new NicknameTagDrawable(context, source, nImageSize, pntText);
											drawN.setBounds(0, 0, bounds.width(), 0);
										}
										catch (Exception e)
										{
										}
										return drawN;
									}
								}
								catch (Exception e)
								{
								}

								return null;
							}
						}, null));

		// Makes the generated anchors clickable.
		tvText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public static class ImageTagDrawable extends Drawable
	{
		private Context m_context;
		private String m_szValue;
		private int m_nImageSize;
		private Paint m_pnt;

		public ImageTagDrawable(Context context, String szValue, int nImageSize, Paint pnt)
		{
			m_context = context;
			m_szValue = szValue;
			m_nImageSize = nImageSize;
			m_pnt = pnt;
		}

		@Override
		public void draw(Canvas canvas)
		{
			try
			{
				String[] szValues = m_szValue.split(":~:");

				if (szValues[0].equals("card"))
				{
					Resources res = m_context.getResources();
					BitmapDrawable bd = (BitmapDrawable)res.getDrawable(BaseActivity.getCardImage(m_context, szValues[2]));

					Bitmap bitmap = bd.getBitmap();

					Rect rectSrc = null;
					// The card bitmap is scaled into a rect shifted 5dp down, with the same
					// 0.85-to-1 ratio as the bounds set in initImageTag.
					RectF rectDst = new RectF(0, ConvertUtility.convertDpToPixcel(m_context, 5), (int)(m_nImageSize * 0.85f), m_nImageSize + ConvertUtility.convertDpToPixcel(m_context, 5));

					canvas.drawBitmap(bitmap, rectSrc, rectDst, null);
				}
				else if (szValues[0].equals("nick"))
				{
					canvas.drawText(szValues[2], 0, 0, m_pnt);
				}
			}
			catch (Exception e)
			{
			}
		}

		/**
		 * Alpha and color filters are ignored.
		 */
		@Override
		public int getOpacity()
		{
			return PixelFormat.UNKNOWN;
		}

		@Override
		public void setAlpha(int alpha)
		{
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}
	}

	public static class NicknameTagDrawable extends Drawable
	{
		private Context m_context;
		private String m_szValue;
		private int m_nImageSize;
		private Paint m_pnt;

		public NicknameTagDrawable(Context context, String szValue, int nImageSize, Paint pnt)
		{
			m_context = context;
			m_szValue = szValue;
			m_nImageSize = nImageSize;
			m_pnt = pnt;
		}

		@Override
		public void draw(Canvas canvas)
		{
			try
			{
				String[] szValues = m_szValue.split(":~:");

				if (szValues[0].equals("nick"))
				{
					// The text baseline sits 5dp above the drawable's origin; other modes draw
					// nothing.
					canvas.drawText(szValues[2], 0, -ConvertUtility.convertDpToPixcel(m_context, 5), m_pnt);
				}
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void setAlpha(int alpha)
		{
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}

		@Override
		public int getOpacity()
		{
			return PixelFormat.UNKNOWN;
		}
	}
}
