/*
 * Builds a scrolling catalogue of the Sage design pieces from top-level composable lambdas, each
 * created once and reused on every composition. catalogContent stacks a title block and ten
 * Section calls, handing each a title and one of the section lambdas, which forwards to a single
 * sample composable. The remaining values are ready-made samples and slot contents: glyph tiles,
 * empty surface boxes, text labels, key-value rows and hero text.
 */
package com.galbenor.bridgecon.ui.sage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Each section lambda is a ColumnScope slot that only forwards to one sample composable, so the
 * catalogue can list sections without building new lambdas.
 */
internal val coloursSection: @Composable ColumnScope.() -> Unit = {
        Colours()
    }

internal val typeSection: @Composable ColumnScope.() -> Unit = {
        TypeSamples()
    }

internal val iconsSection: @Composable ColumnScope.() -> Unit = {
        Icons()
    }

internal val surfacesSection: @Composable ColumnScope.() -> Unit = {
        Surfaces()
    }

internal val buttonsSection: @Composable ColumnScope.() -> Unit = {
        Buttons()
    }

internal val fieldsSection: @Composable ColumnScope.() -> Unit = {
        Fields()
    }

internal val selectionSection: @Composable ColumnScope.() -> Unit = {
        Selection()
    }

internal val navigationSection: @Composable ColumnScope.() -> Unit = {
        Navigation()
    }

internal val contentSection: @Composable ColumnScope.() -> Unit = {
        Content()
    }

internal val feedbackSection: @Composable ColumnScope.() -> Unit = {
        Feedback()
    }

/**
 * Padding comes after verticalScroll, so the 24 dp top space, the 40 dp bottom space and the
 * navigation-bar inset scroll with the content and the last section can be scrolled clear of the
 * system bar; putting padding first would pin that space outside the scrolling area.
 */
internal val catalogContent: @Composable () -> Unit = {
        Column(
      modifier = Modifier
          .fillMaxWidth()
          .verticalScroll(rememberScrollState())
          .padding(top = 24.dp, bottom = 40.dp)
          .navigationBarsPadding(),
      verticalArrangement = Arrangement.spacedBy(30.dp),
    ) {
      // The outer column has no horizontal padding, so the title block applies Sage.gutter itself;
      // its two lines sit 4 dp apart, while the outer 30 dp spacing separates the block from the
      // first section.
      Column(
        modifier = Modifier.padding(horizontal = Sage.gutter),
        verticalArrangement = Arrangement.spacedBy(4.dp),
      ) {
        Text(
          text = "Bridge Con",
          style = SageFont.sageDisplay(size = 38),
          color = Sage.ink,
        )
        Text(
          text = "Paper design system",
          style = SageFont.sage(size = 20),
          color = Sage.ink,
        )
      }
      // Sections appear in call order, each 30 dp from the next.
      Section("Colours", coloursSection)
      Section("Type", typeSection)
      Section("Icons", iconsSection)
      Section("Surfaces", surfacesSection)
      Section("Buttons", buttonsSection)
      Section("Form fields", fieldsSection)
      Section("Selection", selectionSection)
      Section("Navigation", navigationSection)
      Section("Content", contentSection)
      Section("Feedback", feedbackSection)
    }
  }

/**
 * Draws one icon tile: a 64 dp card with the glyph centred and the glyph name below it, kept to a
 * single line.
 */
internal val glyphTile: @Composable (Glyph) -> Unit = { glyph ->
        Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment =
      Alignment.CenterHorizontally) {
      Box(
        modifier = Modifier
            .size(64.dp)
            .sageCard(cornerRadius = Sage.tileRadius),
        contentAlignment = Alignment.Center,
      ) {
        // Only Glyph.gmdss is tinted Sage.alert; every other glyph uses Sage.fold.
        OrigamiIcon(glyph = glyph, tint = if (glyph == Glyph.gmdss) Sage.alert else Sage.fold)
      }
      Text(
        text = glyph.name,
        style = SageFont.sage(size = 11, weight = SageWeight.medium),
        color = Sage.inkMuted,
        maxLines = 1,
      )
    }
  }

/**
 * The surface samples have no children, so what they show comes only from their surface modifier,
 * stretched to full width.
 */
internal val baseSurfaceSample: @Composable () -> Unit = {
        Box(modifier = Modifier
        .fillMaxWidth()
        .sageBase())
  }

internal val cardSurfaceSample: @Composable () -> Unit = {
        Box(modifier = Modifier
        .fillMaxWidth()
        .sageCard())
  }

internal val insetSurfaceSample: @Composable () -> Unit = {
        Box(modifier = Modifier
        .fillMaxWidth()
        .sageInset(Sage.cardRadius))
  }

/**
 * Uses the same card modifier as cardSurfaceSample, but passes Sage.accent as the fill instead of
 * the default.
 */
internal val selectedCardSample: @Composable () -> Unit = {
        Box(modifier = Modifier
        .fillMaxWidth()
        .sageCard(fill = Sage.accent))
  }

internal val swellSheetSample: @Composable () -> Unit = {
        Box(modifier = Modifier
        .fillMaxWidth()
        .swellSheet(SwellShape(radius = 12.dp, columnWidth = 50.dp, depth = 26.dp)))
  }

/**
 * Unlike the other surface samples, the disc is a fixed 56 dp square rather than full width.
 */
internal val discSample: @Composable () -> Unit = {
        Box(modifier = Modifier
        .size(56.dp)
        .sageDisc())
  }

/**
 * The label lambdas take a RowScope receiver, so they fit only where row content is expected.
 */
internal val saveChangesLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Save changes")
  }

internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Cancel")
  }

internal val infoButtonSample: @Composable () -> Unit = {
        CircleIconButton(
    icon = SF.info,
    onClick = {},
  )
  }

internal val notificationsLabel: @Composable RowScope.() -> Unit = {
        Text(
    text = "Notifications",
    style = SageFont.sage(size = 17),
    color = Sage.ink,
  )
  }

internal val darkModeLabel: @Composable RowScope.() -> Unit = {
        Text(
    text = "Dark mode",
    style = SageFont.sage(size = 17),
    color = Sage.ink,
  )
  }

/**
 * Two fixed key-value rows with a divider between them; only the gyro error value gets the
 * Sage.accentText tint.
 */
internal val azimuthInfoRows: @Composable ColumnScope.() -> Unit = {
        KeyValueRow(label = "True azimuth (Zn)", value = "260.3°")
    CardDivider()
    KeyValueRow(label = "Gyro error", value = "1.2° E", valueTint = Sage.accentText)
  }

internal val restHeroBadge: @Composable RowScope.() -> Unit = {
        Text(
    text = "Within the rules",
    style = SageFont.sage(size = 13, weight = SageWeight.semibold),
    color = Sage.onAccent,
  )
  }

/**
 * The value text uses the display face at size 30 and medium weight.
 */
internal val restHeroValue: @Composable ColumnScope.() -> Unit = {
        Text(
      text = "24.0 h rest",
      style = SageFont.sageDisplay(size = 30, weight = SageWeight.medium),
      color = Sage.ink,
    )
  }
