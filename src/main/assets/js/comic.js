/*
 * Text view of the DAISY reader for comics: the same calls as main.js, without jQuery. The
 * current panel is outlined and brought to the middle of the screen.
 */
(function () {
    'use strict';

    var HIGHLIGHT_CLASS = 'daisy-highlight';
    var LAYOUT_STYLE_ID = 'daisy-reader-layout';
    var FONT_STYLE_ID = 'daisy-reader-font';
    var SCROLL_DURATION = 400;

    function bridge() {
        return typeof AndroidInterface !== 'undefined' ? AndroidInterface : null;
    }

    function styleElement(id) {
        var style = document.getElementById(id);
        if (!style) {
            style = document.createElement('style');
            style.id = id;
            (document.head || document.documentElement).appendChild(style);
        }
        return style;
    }

    function pageTop(element) {
        return element.getBoundingClientRect().top + window.pageYOffset;
    }

    function centre(element) {
        var android = bridge();
        if (android === null) {
            return;
        }
        var scale = android.getHeight() / window.innerHeight;
        var middle = pageTop(element) + element.offsetHeight / 2;
        var target = Math.max(0, Math.round(middle * scale - android.getHeight() / 2));
        android.scrollTo(target, SCROLL_DURATION);
        var height = document.documentElement.scrollHeight;
        if (height > 0) {
            android.setPageProgress(Math.min(100, (pageTop(element) / height) * 100));
        }
    }

    window.highlight = function (reference, nextReference, foreground, background) {
        var element = document.getElementById(reference);
        if (!element) {
            return;
        }
        element.classList.add(HIGHLIGHT_CLASS);
        element.style.setProperty('outline', '4px solid ' + (background || 'yellow'), 'important');
        if (foreground) {
            element.style.setProperty('color', foreground, 'important');
        }
        centre(element);
    };

    window.removeHighlight = function (reference, nextReference, layout) {
        var elements = document.querySelectorAll('.' + HIGHLIGHT_CLASS);
        for (var i = 0; i < elements.length; i++) {
            elements[i].classList.remove(HIGHLIGHT_CLASS);
            elements[i].style.removeProperty('outline');
            elements[i].style.removeProperty('color');
        }
    };

    window.setDocLayout = function (layout) {
        styleElement(LAYOUT_STYLE_ID).textContent = 'html, body {' + layout + '}\n'
            + 'img { max-width: 100%; height: auto; }';
        var android = bridge();
        if (android !== null) {
            android.readerSettingsDone();
        }
    };

    window.injectFontFace = function (family, url) {
        var style = styleElement(FONT_STYLE_ID);
        style.textContent = family && url
            ? '@font-face { font-family: "' + family + '"; src: url("' + url + '"); }'
            : '';
    };

    document.addEventListener('click', function (event) {
        var android = bridge();
        var ids = [];
        for (var element = event.target; element && element !== document; element = element.parentNode) {
            if (element.id) {
                ids.push(element.id);
            }
        }
        if (android !== null && ids.length) {
            android.onNodeSelected(ids.join('[*]'));
        }
    });

    document.addEventListener('DOMContentLoaded', function () {
        var android = bridge();
        if (android !== null) {
            android.onJavascriptReady();
        }
    });
})();
