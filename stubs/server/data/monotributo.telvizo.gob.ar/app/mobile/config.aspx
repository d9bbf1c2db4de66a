[
  {"id": "config", "url": "https://monotributo.telvizo.gob.ar/app/mobile/config.aspx"},
  {"id": "perfil", "url": "https://monotributo.telvizo.gob.ar/app/mobile/perfil.aspx"},
  {"id": "deuda", "url": "https://monotributo.telvizo.gob.ar/app/mobile/deuda.aspx"},
  {"id": "credencial_de_pago", "url": "https://monotributo.telvizo.gob.ar/app/Credencial.aspx"},
  {"id": "ventanilla", "url": "https://monotributo.telvizo.gob.ar/app/Ventanilla.aspx"},
  {"id": "portal_monotributo", "url": "https://monotributo.telvizo.gob.ar/app/Portal.aspx"},
  {"id": "mi_categoria", "url": "https://monotributo.telvizo.gob.ar/app/MiCategoria.aspx"},
  {"id": "pago_mensual", "url": "https://monotributo.telvizo.gob.ar/app/PagoMensual.aspx"}
]
