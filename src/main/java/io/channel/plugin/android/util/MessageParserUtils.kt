/*
 * Turns message markup into styled text, and message blocks into their plain text. parseText walks
 * the tag matches from left to right and appends the decoded text between them. Each closing tag
 * is paired with the latest open tag of the same name, and that pair becomes a span. Entities are
 * decoded one text run at a time, so tags written as &lt;b&gt; stay literal characters.
 */
package io.channel.plugin.android.util

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import com.dordavel.channel.plugin.android.model.rest.Block
import com.dordavel.channel.plugin.android.model.rest.Marketing
import io.channel.plugin.android.extension.BlocksExtensions

object MessageParserUtils {
  /**
   * Matches only b, i and link tags, opening or closing, so "<br>" or "<bold>" stay as text. Group
   * 1 is the slash and group 2 the name. A link's attributes in group 3 are dropped.
   */
  private val tag = Regex("<(/?)(b|i|link)(\\s[^>]*)?>")
  /**
   * mapOf keeps this order, so &amp; is replaced last and "&amp;lt;" becomes "&lt;", not "<".
   */
  private val entities = mapOf("&lt;" to "<", "&gt;" to ">", "&quot;" to "\"", "&amp;" to "&")

  /**
   * parseBlocks creates one only for non-empty text.
   */
  data class ParsedBlocks(val plainText: String?)

  /**
   * Message markup to styled text: <b> bold, <i> italic, <link ...> underlined, and the entities
   * &lt; &gt; &quot; &amp; decoded.
   */
  @JvmStatic
  fun parseText(text: String): CharSequence {
    val builder = SpannableStringBuilder()
    // Holds each open tag with the output length at the moment it opened, which becomes the span's
    // start.
    val opened = ArrayDeque<Pair<String, Int>>()
    var position = 0
    for (match in tag.findAll(text)) {
      builder.append(decode(text.substring(position, match.range.first)))
      position = match.range.last + 1
      val name = match.groupValues[2]
      if (match.groupValues[1].isEmpty()) {
        opened.addLast(name to builder.length)
        continue
      }
      // A closing tag with no open tag of its name is dropped, and a tag never closed gives no
      // span. Example: "a<b>bc</b>" opens b at 1 and closes at 3, which bolds "bc".
      val start = opened.lastOrNull { it.first == name }?.also { opened.remove(it) }?.second ?: continue
      val span: Any = when (name) {
        "b" -> StyleSpan(Typeface.BOLD)
        "i" -> StyleSpan(Typeface.ITALIC)
        else -> UnderlineSpan()
      }
      builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // Appends the text after the last tag, or the whole input when no tag matched.
    builder.append(decode(text.substring(position)))
    return builder
  }

  /**
   * The blocks' plain text, or null when they hold none. The marketing campaign and the chat are not
   * part of the text.
   */
  @JvmStatic
  fun parseBlocks(blocks: List<Block>, marketing: Marketing?, chatId: String): ParsedBlocks? =
    BlocksExtensions.toSinglePlainText(blocks).takeIf { it.isNotEmpty() }?.let { ParsedBlocks(it) }

  private fun decode(text: String): String =
    entities.entries.fold(text) { result, (entity, char) -> result.replace(entity, char) }
}
