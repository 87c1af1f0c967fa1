/*
 * Text view of the DAISY reader. JavascriptHandler calls highlight, removeHighlight, setDocLayout
 * and injectFontFace; the page answers through the AndroidInterface bridge.
 */
(function ($) {
    'use strict';

    var HIGHLIGHT_CLASS = 'daisy-highlight';
    var LAYOUT_STYLE_ID = 'daisy-reader-layout';
    var FONT_STYLE_ID = 'daisy-reader-font';
    var SCROLL_DURATION = 400;
    var PARAGRAPH_REFERENCE = /^(.+)_(\d+)$/;

    function bridge() {
        return typeof AndroidInterface !== 'undefined' ? AndroidInterface : null;
    }

    function isDtbook() {
        var android = bridge();
        return android !== null && android.getBookType() === 'DTBOOK';
    }

    function byId(id) {
        if (!id) {
            return $();
        }
        var element = document.getElementById(id);
        return element ? $(element) : $();
    }

    function levelSelector() {
        return 'level,level1,level2,level3,level4,level5,level6';
    }

    // Paragraphs of a DTBook level in the order the parser numbers them: every p whose nearest
    // level ancestor is that level.
    function levelParagraphs($level) {
        return $level.find('p').filter(function () {
            return $(this).closest(levelSelector())[0] === $level[0];
        });
    }

    // A reference is an element id. In DTBook the parser also names the n-th paragraph of a level
    // "<level id>_<n>", and a level itself is read through its heading.
    function resolve(reference) {
        var $element = byId(reference);
        if ($element.length) {
            if (isDtbook() && /^level/i.test($element[0].tagName)) {
                var $heading = $element.children('h1,h2,h3,h4,h5,h6').first();
                return $heading.length ? $heading : $element;
            }
            return $element;
        }
        var match = PARAGRAPH_REFERENCE.exec(reference || '');
        if (match) {
            var $level = byId(match[1]);
            if ($level.length) {
                return levelParagraphs($level).eq(parseInt(match[2], 10));
            }
        }
        return $();
    }

    // The element itself, plus its following siblings up to the next reference when that one lies
    // further on under the same parent.
    function span(reference, nextReference) {
        var $start = resolve(reference);
        if (!$start.length || !nextReference || nextReference === reference) {
            return $start;
        }
        var $end = resolve(nextReference);
        if (!$end.length || $end[0].parentNode !== $start[0].parentNode) {
            return $start;
        }
        var $between = $start.nextUntil($end);
        if ($between.length && $between.last().next()[0] === $end[0]) {
            return $start.add($between);
        }
        return $start;
    }

    function scrollIntoView($elements) {
        var android = bridge();
        if (android === null || !$elements.length) {
            return;
        }
        var top = $elements.first().offset().top;
        var bottom = $elements.last().offset().top + $elements.last().outerHeight();
        var scale = android.getHeight() / window.innerHeight;
        var viewTop = android.getScrollY();
        var viewHeight = android.getHeight();
        if (top * scale < viewTop || bottom * scale > viewTop + viewHeight) {
            var target = Math.max(0, Math.round(top * scale - viewHeight / 3));
            android.scrollTo(target, SCROLL_DURATION);
        }
    }

    function reportProgress($element) {
        var android = bridge();
        var height = $(document).height();
        if (android !== null && $element.length && height > 0) {
            android.setPageProgress(Math.min(100, ($element.offset().top / height) * 100));
        }
    }

    window.highlight = function (reference, nextReference, foreground, background) {
        var $elements = span(reference, nextReference);
        $elements.each(function () {
            $(this).addClass(HIGHLIGHT_CLASS);
            if (foreground) {
                this.style.setProperty('color', foreground, 'important');
            }
            if (background) {
                this.style.setProperty('background-color', background, 'important');
            }
        });
        scrollIntoView($elements);
        reportProgress($elements.first());
    };

    // The layout the element returns to is the page-wide one that setDocLayout keeps in its style
    // sheet, so only the highlight itself is taken off here.
    window.removeHighlight = function (reference, nextReference, layout) {
        span(reference, nextReference).add('.' + HIGHLIGHT_CLASS).each(function () {
            $(this).removeClass(HIGHLIGHT_CLASS);
            this.style.removeProperty('color');
            this.style.removeProperty('background-color');
        });
    };

    // layout is a declaration list such as ";font-size:18px !important;color:#000 !important;".
    window.setDocLayout = function (layout) {
        var $style = $('#' + LAYOUT_STYLE_ID);
        if (!$style.length) {
            $style = $('<style>').attr('id', LAYOUT_STYLE_ID).appendTo(document.head || document.documentElement);
        }
        var inherit = 'color:inherit !important;background-color:transparent !important;'
            + 'font-family:inherit !important;line-height:inherit !important;';
        $style.text('html, body {' + layout + '}\nbody * {' + inherit + '}');
        var android = bridge();
        if (android !== null) {
            android.readerSettingsDone();
        }
    };

    window.injectFontFace = function (family, url) {
        $('#' + FONT_STYLE_ID).remove();
        if (!family || !url) {
            return;
        }
        $('<style>').attr('id', FONT_STYLE_ID)
            .text('@font-face { font-family: "' + family + '"; src: url("' + url + '"); }')
            .appendTo(document.head || document.documentElement);
    };

    // Ids from the tapped element up to the body, nearest first; in DTBook a paragraph is also
    // named the way the parser names it.
    function idsAt(target) {
        var ids = [];
        var dtbook = isDtbook();
        $(target).parentsUntil('html').addBack().get().reverse().forEach(function (element) {
            if (dtbook && element.tagName && element.tagName.toLowerCase() === 'p') {
                var $level = $(element).closest(levelSelector());
                if ($level.length && $level.attr('id')) {
                    var index = levelParagraphs($level).index(element);
                    if (index >= 0) {
                        ids.push($level.attr('id') + '_' + index);
                    }
                }
            }
            if (element.id) {
                ids.push(element.id);
            }
        });
        return ids;
    }

    $(document).on('click', function (event) {
        var android = bridge();
        var ids = idsAt(event.target);
        if (android !== null && ids.length) {
            android.onNodeSelected(ids.join('[*]'));
        }
    });

    $(function () {
        var android = bridge();
        if (android !== null) {
            android.onJavascriptReady();
        }
    });
})(jQuery);
