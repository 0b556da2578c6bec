/*
 * Wraps one object that acts as a media item or as a source, depending on which interface is used.
 * As an extractors factory it casts the object to MediaItem and returns one extractor: a decoder
 * wrapper when the default sniffer supports the item, or a fallback extractor otherwise. As a
 * source provider it returns the object cast to Source, ignoring the request.
 */
package pending;

import android.net.Uri;

import text.ExtractorWrapper;
import text.Sniffer;

import java.util.Map;

import media.MediaItem;
import media.RequestInfo;

import source.MediaExtractor;

import sessions.Source;
import sessions.SourceProvider;

import extractor.Extractor;
import extractor.ExtractorsFactory;

public final class MediaSourceFactoryAdapter implements ExtractorsFactory, SourceProvider {
  public final Object source;

  public MediaSourceFactoryAdapter(Object source) {
    super();
    this.source = source;
  }

  public Extractor[] buildExtractors() {
    MediaItem mediaItem = (MediaItem) source;
    Extractor[] extractors = new Extractor[1];
    Sniffer sniffer = Sniffer.DEFAULT;
    extractors[0] = sniffer.supports(mediaItem)
        ? new ExtractorWrapper(sniffer.createDecoder(mediaItem), mediaItem)
        : new MediaExtractor.Fallback(mediaItem);
    return extractors;
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
    return buildExtractors();
  }

  @Override
  public Source getSource(RequestInfo request) {
    return (Source) source;
  }
}
