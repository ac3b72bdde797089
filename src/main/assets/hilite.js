/*
 * The EPUB reader's page script, added to each chapter by addJavascript(). Highlights and notes
 * are spans with the selection's class ("dt<id>") over a range of the body's text; a range is
 * kept as the character offsets of its ends in the body's text, "start,end", so that it can be
 * laid again over the same chapter. The first span of each also has the class as its id, which
 * gotoHighlightLink() jumps to. The calls back to the app go through TextSelection.
 */
var Hilite = (function () {
	function textNodes() {
		var nodes = [], walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
		while (walker.nextNode()) nodes.push(walker.currentNode);
		return nodes;
	}

	function offsetOf(node, offset) {
		var range = document.createRange();
		range.setStart(document.body, 0);
		range.setEnd(node, offset);
		return range.toString().length;
	}

	function serialize(range) {
		return offsetOf(range.startContainer, range.startOffset) + ',' + offsetOf(range.endContainer, range.endOffset);
	}

	function deserialize(text) {
		var ends = String(text).split(','), start = +ends[0], end = +ends[1], nodes = textNodes(), pos = 0, range = document.createRange(), started = false;
		for (var i = 0; i < nodes.length; i++) {
			var length = nodes[i].nodeValue.length;
			if (!started && start < pos + length) { range.setStart(nodes[i], start - pos); started = true; }
			if (started && end <= pos + length) { range.setEnd(nodes[i], end - pos); return range; }
			pos += length;
		}
		return null;
	}

	function wrap(range, cls, color, note) {
		var parts = [];
		textNodes().forEach(function (node) {
			if (!range.intersectsNode(node)) return;
			var start = node === range.startContainer ? range.startOffset : 0;
			var end = node === range.endContainer ? range.endOffset : node.nodeValue.length;
			if (start < end) parts.push([node, start, end]);
		});
		parts.forEach(function (part, i) {
			var node = part[0];
			if (part[2] < node.nodeValue.length) node.splitText(part[2]);
			if (part[1] > 0) node = node.splitText(part[1]);
			var span = document.createElement('span');
			span.className = cls + (note ? ' note' : '');
			if (i == 0) span.id = cls;
			if (color == 'underline') span.style.textDecoration = 'underline';
			else span.style.backgroundColor = color;
			node.parentNode.insertBefore(span, node);
			span.appendChild(node);
		});
	}

	function unwrap(cls) {
		var spans = document.getElementsByClassName(cls);
		while (spans.length) {
			var span = spans[0];
			while (span.firstChild) span.parentNode.insertBefore(span.firstChild, span);
			span.parentNode.removeChild(span);
		}
		document.body.normalize();
	}

	function selection() {
		var selected = window.getSelection();
		return selected && selected.rangeCount && !selected.isCollapsed ? selected.getRangeAt(0) : null;
	}

	/** The classes of the highlights and notes the range touches, but cls. */
	function overlapping(range, cls) {
		var found = [], spans = document.getElementsByTagName('span');
		for (var i = 0; i < spans.length; i++) {
			var match = /\bdt\d+\b/.exec(spans[i].className);
			if (match && match[0] != cls && found.indexOf(match[0]) < 0 && range.intersectsNode(spans[i])) found.push(match[0]);
		}
		return found;
	}

	/** Marks the selection; the highlights and notes it covers give way to it. */
	function make(cls, color, note) {
		var range = selection();
		if (!range) {
			if (note) TextSelection.addNoteToDatabase('', '', cls);
			else TextSelection.addHighLightToDatabase('', '');
			return;
		}
		var kept = serialize(range), text = range.toString(), merged = overlapping(range, cls);
		merged.forEach(unwrap);
		wrap(deserialize(kept), cls, color, note);
		window.getSelection().removeAllRanges();
		if (note) TextSelection.addNoteToDatabase(kept, text, cls);
		else TextSelection.addHighLightToDatabase(kept, text);
		if (merged.length) TextSelection.removeMergeHighlights(merged.join(','), cls);
	}

	function apply(kept, cls, color, note) {
		var range = deserialize(kept);
		if (range) wrap(range, cls, color, note);
	}

	return {
		makeHighlight: function (cls, color) {
			var range = selection();
			if (color != 'removehighlight') return make(cls, color, false);
			if (!range) return;
			var removed = overlapping(range, null);
			removed.forEach(unwrap);
			if (removed.length) TextSelection.removeMergeHighlights(removed.join(','), null);
		},
		makeNote: function (cls, color) { make(cls, color, true); },
		removeHighlight: unwrap,
		removeNote: unwrap,
		applyHighlightFromXpath: function (kept, cls, color) { apply(kept, cls, color, false); },
		applyNoteFromXpath: function (kept, cls, color) { apply(kept, cls, color, true); }
	};
})();

/** Tags the chapter's paragraphs for the reader's paragraph style. */
function applyClassName() {
	var paragraphs = document.getElementsByTagName('p');
	for (var i = 0; i < paragraphs.length; i++) paragraphs[i].classList.add('epubPara');
}

/** Shows the element with this id, or the first with this class (a highlight): in paged modes its page. */
function scrollToParagraph(id, mode) {
	var element = document.getElementById(id) || document.getElementsByClassName(id)[0];
	if (!element) return;
	if (mode == 1) return element.scrollIntoView();
	var page = Math.floor((element.getBoundingClientRect().left + window.pageXOffset) / window.innerWidth);
	window.scroll(page * window.innerWidth, 0);
	TextSelection.setCurrentpage('' + page);
}

applyClassName();
TextSelection.setLoadRangy('true');
