// Carrossel das listagens: mostra um produto por vez, começando pelo slide idCarrossel (0 quando não há)
function carrossel(idCarrossel) {
	var slides = $('#carrossel .slide');
	var atual = 0;
	function mostrar(i) {
		atual = (i + slides.length) % slides.length;
		slides.hide().eq(atual).show();
	}
	$('#anterior').click(function() { mostrar(atual - 1); });
	$('#proximo').click(function() { mostrar(atual + 1); });
	mostrar(parseInt(idCarrossel, 10) || 0);
}
