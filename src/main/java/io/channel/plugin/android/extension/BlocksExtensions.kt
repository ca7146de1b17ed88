/*
 * A block with child blocks contributes only its children, recursively, and its own value is
 * ignored; a null value counts as "", and a null list gives "".
 */
package io.channel.plugin.android.extension

import com.dordavel.channel.plugin.android.model.rest.Block
import io.channel.plugin.android.util.MessageParserUtils

object BlocksExtensions {
  /**
   * The blocks' text without markup, one block a line; bullets give one line per nested block.
   */
  @JvmStatic
  fun toSinglePlainText(blocks: List<Block>?): String =
    blocks.orEmpty().joinToString("\n") { block ->
      if (block.blocks != null) toSinglePlainText(block.blocks)
      else MessageParserUtils.parseText(block.value ?: "").toString()
    }
}
